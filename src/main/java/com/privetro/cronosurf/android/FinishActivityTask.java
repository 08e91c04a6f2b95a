/*
 * Runnable that finishes the launcher activity held by the bridge when run.
 */
package com.privetro.cronosurf.android;

class FinishActivityTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;

	FinishActivityTask(AndroidLauncher.PlatformBridge parent) {
		bridge = parent;
	}

	@Override
	public void run() {
		bridge.launcher.finish();
	}
}
