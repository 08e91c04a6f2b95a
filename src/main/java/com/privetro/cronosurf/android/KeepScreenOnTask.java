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
		// Toggles the fullscreen flag on the static window, not keep-screen-on.
		if (keepOn) {
			AndroidLauncher.mainWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			AndroidLauncher.mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
