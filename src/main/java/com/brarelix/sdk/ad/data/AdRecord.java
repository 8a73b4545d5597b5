/*
 * A stored ad record with public fields. isValid checks that the record is complete and that its
 * end date parses as yyyy-MM-dd, and toJson writes all six fields under lowercase keys.
 */
package com.brarelix.sdk.ad.data;

import android.text.TextUtils;

import com.brarelix.sdk.base.tool.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告记录
 * 
 */
public final class AdRecord {

	public String name;

	public String url;

	public String reportUrl;

	public String showTime;

	public String endTime;

	public long lastTime;

	/**
	 * Valid means a non-empty name, valid url and reportUrl, and an endTime in yyyy-MM-dd form.
	 * The date is only parsed, never compared with the current day, so a past end date still
	 * passes.
	 */
	public final static boolean isValid(AdRecord record) {
		boolean bValid = false;
		if (record != null) {
			if (!TextUtils.isEmpty(record.name) && CommonUtils.isValidUrl(record.url) && CommonUtils.isValidUrl(record.reportUrl)
					&& record.endTime != null) {
				String endTime = record.endTime;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date parse_date = sdf.parse(endTime);
					if (parse_date != null) {
						bValid = true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return bValid;
	}

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so unset string fields are left
			// out of the JSON, while lastTime is always written as a number.
			json.put("name", name);
			json.put("url", url);
			json.put("reporturl", reportUrl);
			json.put("showtime", showTime);
			json.put("endtime", endTime);
			json.put("lasttime", lastTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
