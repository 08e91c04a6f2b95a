package com.privetro.cronosurf.android;

import app.clock.ClockGame;

class UpdateNotificationTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;
	final int scenario;
	final boolean showNotification;

	UpdateNotificationTask(AndroidLauncher.PlatformBridge parent, int scenarioId, boolean show) {
		bridge = parent;
		scenario = scenarioId;
		showNotification = show;
	}

	@Override
	public void run() {
		// 9919 also clears the ongoing notification under that id before stopping.
		if (scenario == 9919) {
			AlarmManagerBroadcastReceiver.showNotification(bridge.context,9919,"","");
			bridge.launcher.stopAlarm();
		} else if (scenario == 9921) {
			bridge.launcher.stopAlarm();
		} else if (showNotification) {
			AlarmManagerBroadcastReceiver.showNotification(bridge.context,scenario, ClockGame.alarmText,ClockGame.countdownEndText);
		} else {
			// With the notification option off, the notification under id 0 is cleared.
			AlarmManagerBroadcastReceiver.showNotification(bridge.context,0,"","");
		}

	}
}
