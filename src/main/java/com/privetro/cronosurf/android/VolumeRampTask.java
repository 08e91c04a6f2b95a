/*
 * Raises the shared alarm volume by 10 and reposts receiver.fadeTask every 2 s until maxLevel,
 * then maps the level logarithmically onto the alarm player. With maxLevel 100 and a start at 0,
 * runs reach 10, 20 and so on, clamping at 100 on the tenth run, 18 s after the first.
 */
package com.privetro.cronosurf.android;

class VolumeRampTask implements Runnable {
	final AlarmManagerBroadcastReceiver receiver;

	VolumeRampTask(AlarmManagerBroadcastReceiver parent) {
		receiver = parent;
	}

	@Override
	public void run() {

		AlarmManagerBroadcastReceiver.volume += 10;
		// The repost happens before setVolume, so a failing setVolume does not stop the schedule.
		if (AlarmManagerBroadcastReceiver.volume < receiver.maxLevel) {
			receiver.handler.postDelayed(receiver.fadeTask,2000);
		} else {
			AlarmManagerBroadcastReceiver.volume = receiver.maxLevel;
		}

		// 1 - log10(101 - v)/2 gives about 0.021 at v=10, 0.146 at v=50 and exactly 1.0 at v=100,
		// so loudness grows slowly at first.
		float volumeLog = (float) ( 1 - (Math.log10(101 - AlarmManagerBroadcastReceiver.volume) / 2) );
		if (!receiver.volumeBoost) volumeLog = volumeLog * receiver.volumeFraction;
		try {
			AlarmManagerBroadcastReceiver.alarmPlayer.setVolume(volumeLog, volumeLog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
