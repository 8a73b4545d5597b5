/*
 * Turns an ad server JSON reply into an AdContents holding a task list and an ad list. parse reads
 * the top-level "ftad" object and, as a side effect, stores the session id and ad user id in
 * AppInfo before handing that object to parseContents. parseContents builds StatEvent entries from
 * the tasks section and AdItem entries from the adcontents section, and also sets the refresh
 * interval. Callers then read the results through the index-checked accessors.
 */
package com.brarelix.sdk.ad.data;

import android.content.Context;
import android.text.TextUtils;

import com.brarelix.sdk.base.session.AppInfo;
import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.stat.StatEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告内容
 */
public class AdContents {

	private static final String tag = AdContents.class.getSimpleName();

	/**
	 * Returns null for null content, malformed JSON or a reply without an "ftad" object.
	 */
	public final static AdContents parse(Context context, String content) {
		AdContents adContents = null;
		if (content != null) {
			AdContents created = new AdContents();
			JSONObject json;
			try {
				json = new JSONObject(content);
			} catch (JSONException e) {
				Logger.error(tag, e);
				return null;
			}
			JSONObject adContent = json.optJSONObject("ftad");
			if (adContent != null) {
				adContent.optString("version");

				// The session id is only filled in while it is still empty, so the first reply
				// that carries one keeps it.
				if (TextUtils.isEmpty(AppInfo.sessionId)) {
					AppInfo.sessionId = adContent.optString("sessionid");
				}
				// Saved on every parse, even when the key is absent and optString yields an empty
				// string.
				AppInfo.saveFtadUserId(context, adContent.optString("ftaduserid"));

				adContents = parseContents(created, adContent);
			}
		}
		return adContents;
	}

	/**
	 * 解析广告内容字符串
	 * 
	 * @param contents
	 * @param adContent
	 * @return
	 */
	private final static AdContents parseContents(AdContents contents, JSONObject adContent) {
		if (contents != null && adContent != null) {
			JSONObject section = null;
			adContent.optInt("adclickresult");
			section = adContent.optJSONObject("tasks");
			if (section != null) {
				JSONArray adValues = section.optJSONArray("task");
				if (adValues != null) {
					ArrayList tasks = new ArrayList();
					for (int i = 0; i < adValues.length(); i++) {
						JSONObject adValue = (JSONObject) adValues.opt(i);
						if (adValue != null) {
							String name = (String) adValue.opt("tasktype");
							String content = (String) adValue.opt("taskurl");
							// Tasks lacking a type or a url are dropped rather than stored
							// half-filled.
							if (name != null && content != null) {
								tasks.add(new StatEvent(name, content, null, 0));
							}
						}
					}
					// tasks stays null when the reply has no tasks section, so getTasks can return
					// null.
					contents.tasks = tasks;
				}
			}

			section = adContent.optJSONObject("adcontents");

			if (section != null) {
				contents.interval = section.optInt("interval");
				// The interval is clamped to at least 5: a missing value (0) or 3 becomes 5, while
				// 12 stays 12.
				if (contents.interval < 5) // 最小间隔
					contents.interval = 5;
				JSONArray adValues = section.optJSONArray("adcontent");
				if (adValues != null) {
					ArrayList ads = new ArrayList();
					for (int i = 0; i < adValues.length(); i++) {
						// parseAd returns null only for a null object, so non-object array entries
						// are skipped here.
						AdItem ad = AdItem.parseAd(adValues.optJSONObject(i));
						if (ad != null) {
							ads.add(ad);
						}
					}
					// Without an adcontent array, ads keeps its initial empty list, so getAdCount
					// is 0 rather than failing.
					contents.ads = ads;
				}
			}
		} else {
			contents = null;
		}
		return contents;
	}

	private ArrayList tasks;

	private ArrayList ads = new ArrayList();

	private int interval = 5;

	AdContents() {
	}

	public final int getAdCount() {
		return ads.size();
	}

	public final AdItem getAd(int position) {
		// Out-of-range positions give null: with 3 ads, both getAd(3) and getAd(-1) return null.
		return ads.size() > position && position >= 0 ? (AdItem) ads.get(position) : null;
	}

	public final ArrayList getTasks() {
		return tasks;
	}

	public final ArrayList getAds() {
		return ads;
	}

}
