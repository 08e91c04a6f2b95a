/*
 * Runnable that adds or clears FLAG_FULLSCREEN on the launcher's shared static window, so the
 * change can be posted to whichever thread runs it.
 */
package com.privetro.cronosurf.android;

import android.view.WindowManager;

class FullscreenTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;
	/**
	 * True adds the flag and false clears it.
	 */
	final boolean fullscreen;

	FullscreenTask(AndroidLauncher.PlatformBridge parent, boolean on) {
		bridge = parent;
		fullscreen = on;
	}

	@Override
	public void run() {
		// Toggles the fullscreen flag on the static window.
		if (fullscreen) {
			AndroidLauncher.mainWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			AndroidLauncher.mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
