package com.brarelix.sdk.base.sys;

import android.content.Context;
import android.os.Bundle;

/**
 * A piece of work FtService runs: it is made with the no-argument constructor, given its
 * bundle through init, and ends itself with finish, after which the service calls destroy.
 */
public abstract class BaseTask {

	FtService service;

	public BaseTask() {
	}

	public void init(Context context, Bundle input) {
	}

	public void destroy() {
	}

	final void finish() {
		if (service != null) {
			service.finishTask(this);
		}
	}
}
