package com.privetro.cronosurf.android;

class AlarmStartTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;
	final int alarmId;
	final long time;
	final int repeat;
	final boolean flag;

	AlarmStartTask(AndroidLauncher.PlatformBridge parent, int signal, long timestamp, int slot, boolean bool) {
		bridge = parent;
		alarmId = signal;
		time = timestamp;
		repeat = slot;
		flag = bool;
	}

	@Override
	public void run() {
		// Forwards all fields unchanged; repeat holds the value passed as slot.
		AlarmManagerBroadcastReceiver.scheduleAlarm(bridge.context,alarmId, time,  repeat, flag);
	}
}
