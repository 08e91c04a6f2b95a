/*
 * Removes the launcher's logo view from its root layout; run from LauncherCallback on the UI
 * thread.
 */
package com.privetro.cronosurf.android;

class RemoveViewTask implements Runnable {
	final LauncherCallback launcherCallback;

	RemoveViewTask(LauncherCallback callback) {
		launcherCallback = callback;
	}

	@Override
	public void run() {
		launcherCallback.launcher.rootLayout.removeView(launcherCallback.launcher.logoView);
	}
}
