package com.privetro.cronosurf.android;

import app.clock.ClockGame;

class AlarmDispatchTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;
	final int alarmId;
	final boolean hasMessage;

	AlarmDispatchTask(AndroidLauncher.PlatformBridge parent, int signal, boolean hasMsg) {
		bridge = parent;
		alarmId = signal;
		hasMessage = hasMsg;
	}

	@Override
	public void run() {
		// 9919 also posts an empty notification under that id before stopping.
		if (alarmId == 9919) {
			AlarmManagerBroadcastReceiver.showNotification(bridge.context,9919,"","");
			bridge.launcher.stopAlarm();
		} else if (alarmId == 9921) {
			bridge.launcher.stopAlarm();
		} else if (hasMessage) {
			AlarmManagerBroadcastReceiver.showNotification(bridge.context,alarmId, ClockGame.alarmText,ClockGame.countdownEndText);
		} else {
			// Without a message, the notification goes out under id 0 with empty texts.
			AlarmManagerBroadcastReceiver.showNotification(bridge.context,0,"","");
		}

	}
}
