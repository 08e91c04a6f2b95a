/*
 * Adds or clears the keep-screen-on flag on the launcher's window, chosen by keepOn at
 * construction; window flags like this are changed from the UI thread.
 */
package com.privetro.cronosurf.android;

import android.view.WindowManager;

class KeepScreenOnTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;
	final boolean keepOn;

	KeepScreenOnTask(AndroidLauncher.PlatformBridge parent, boolean on) {
		bridge = parent;
		keepOn = on;
	}

	@Override
	public void run() {
		if (keepOn) {
			bridge.launcher.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			bridge.launcher.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
