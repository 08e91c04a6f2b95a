/*
 * Runnable holding one alarm request, so AlarmManagerBroadcastReceiver.scheduleAlarm can run later
 * with the bridge's context on another thread.
 */
package com.privetro.cronosurf.android;

class ScheduleAlarmTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;
	final int alarmType;
	final long delayMs;
	final int scenario;
	/**
	 * The flag is passed through as is; scheduleAlarm decides what it means.
	 */
	final boolean alreadyScheduled;

	ScheduleAlarmTask(AndroidLauncher.PlatformBridge parent, int type, long delay, int scenarioId, boolean scheduled) {
		bridge = parent;
		alarmType = type;
		delayMs = delay;
		scenario = scenarioId;
		alreadyScheduled = scheduled;
	}

	@Override
	public void run() {
		// Forwards all fields unchanged.
		AlarmManagerBroadcastReceiver.scheduleAlarm(bridge.context, alarmType, delayMs, scenario, alreadyScheduled);
	}
}
