/*
 * When ClockGame reports it is done, the logo view is removed on the UI thread through
 * RemoveViewTask.
 */
package com.privetro.cronosurf.android;

import app.clock.ClockGame;

class LauncherCallback implements ClockGame.Callback {
	final AndroidLauncher launcher;

	LauncherCallback(AndroidLauncher parent) {
		launcher = parent;
	}

	@Override
	public void onDone() {
		launcher.runOnUiThread(new RemoveViewTask(this));
	}
}
