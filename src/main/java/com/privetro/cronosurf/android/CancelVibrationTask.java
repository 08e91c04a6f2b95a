/*
 * Stops whatever vibration the shared static vibrator is running; the null check covers runs
 * before any signal has set that field.
 */
package com.privetro.cronosurf.android;

import android.os.Vibrator;

import java.util.TimerTask;

class CancelVibrationTask extends TimerTask {
    final AlarmPlaybackTask playbackTask;

    CancelVibrationTask(AlarmPlaybackTask parent) {
        playbackTask = parent;
    }

    @Override
    public void run() {
        Vibrator vibrator = AlarmManagerBroadcastReceiver.vibrator;
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
