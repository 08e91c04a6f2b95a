/*
 * Runnable that opens the launcher activity's options menu when run.
 */
package com.privetro.cronosurf.android;

class OpenOptionsMenuTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;

	OpenOptionsMenuTask(AndroidLauncher.PlatformBridge parent) {
		bridge = parent;
	}

	@Override
	public void run() {
		bridge.launcher.openOptionsMenu();
	}
}
