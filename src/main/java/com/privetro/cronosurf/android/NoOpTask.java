/*
 * Runnable whose run does nothing; it only holds the bridge reference.
 */
package com.privetro.cronosurf.android;

class NoOpTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;

	NoOpTask(AndroidLauncher.PlatformBridge parent) {
		bridge = parent;
	}

	@Override
	public void run() {
	}
}
