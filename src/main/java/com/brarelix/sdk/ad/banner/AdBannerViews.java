/*
 * Holds the title, body, button, footer and image views of one banner, which all start null, and
 * offers static helpers that load and save a task list under one fixed storage key.
 */
package com.brarelix.sdk.ad.banner;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.sdk.base.storage.StorageHelper;
import com.brarelix.sdk.wall.config.WallConfig;

import java.util.ArrayList;

/**
 * 广告视图
 */
public class AdBannerViews {

	public TextView titleView;

	public TextView bodyView;

	public TextView buttonView;

	public TextView footerView;

	public ImageView imageView;

	public AdBannerViews() {
	}

	public AdBannerViews(WallConfig config) {
		this(config, (byte) 0);
	}

	public AdBannerViews(WallConfig config, byte flag) {
	}

	/**
	 * 读取保存的任务列表
	 * 
	 * @param context
	 */
	public final static synchronized ArrayList loadTaskList(Context context) {
		// The load and save helpers share this key and both lock on the class, so a load never
		// interleaves with a save from another thread.
		return StorageHelper.loadList(context, "adsdktasklist");
	}

	/**
	 * 保存任务列表
	 * 
	 * @param context
	 * @param taskList
	 */
	public final static synchronized boolean saveTaskList(Context context,
			ArrayList taskList) {
		return StorageHelper.saveList(context, taskList, "adsdktasklist");
	}

}
