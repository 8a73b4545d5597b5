package com.brarelix.sdk.base.sys;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.brarelix.sdk.base.log.Logger;

import java.util.ArrayList;

/**
 * Runs the BaseTask named in its intent, keeps it until it finishes, and stops when none is left.
 * A downloader is started at once. An intent naming no task changes nothing.
 */
public class FtService extends Service {

	private static final String tag = FtService.class.getSimpleName();

	final ArrayList tasks = new ArrayList();

	public static final void sendIntentToFtService(Context context, Bundle bundle, Class taskClass) {
		Intent intent = new Intent(context, FtService.class);
		intent.putExtra("taskclass", taskClass.getName());
		intent.putExtra("taskbundle", bundle);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String taskClass = intent != null ? intent.getStringExtra("taskclass") : null;
		if (taskClass != null) {
			try {
				BaseTask task = (BaseTask) Class.forName(taskClass).newInstance();
				task.service = this;
				synchronized (tasks) {
					tasks.add(task);
				}
				task.init(this, intent.getBundleExtra("taskbundle"));
				if (task instanceof AbstractDownloader) {
					((AbstractDownloader) task).startDownload();
				}
			} catch (Exception e) {
				Logger.error(tag, e);
			}
		}
		synchronized (tasks) {
			if (tasks.isEmpty()) {
				stopSelf();
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Drops the task and destroys it, once; the service stops with its last task.
	 */
	final void finishTask(BaseTask task) {
		synchronized (tasks) {
			if (!tasks.remove(task)) {
				return;
			}
		}
		task.destroy();
		synchronized (tasks) {
			if (tasks.isEmpty()) {
				stopSelf();
			}
		}
	}
}
