/*
 * Opens UserManualActivity when the request code is 1; any other value makes run do nothing.
 */
package com.privetro.cronosurf.android;

import android.content.Intent;

class StartUserManualTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;
	final int manualRequest;

	StartUserManualTask(AndroidLauncher.PlatformBridge parent, int request) {
		bridge = parent;
		manualRequest = request;
	}

	@Override
	public void run() {

		if (manualRequest == 1) {
			Intent intent = new Intent(bridge.context, UserManualActivity.class);
			bridge.launcher.startActivity(intent);
		}

	}
}
