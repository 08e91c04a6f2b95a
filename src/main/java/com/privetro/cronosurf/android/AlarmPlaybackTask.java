/*
 * Runs one alarm or countdown signal: it builds a fresh MediaPlayer for the matching raw tone,
 * routes it to the alarm stream, starts it and, when looping, posts a notification, then starts a
 * repeating vibration if the mode asks for one. The players, vibrator and notification manager are
 * statics on AlarmManagerBroadcastReceiver, so this task and the completion, fade and cancel tasks
 * all act on the same objects. The receiver's volumeBoost and volumeFraction decide whether
 * playback volume is scaled down.
 */
package com.privetro.cronosurf.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import app.clock.ClockGame;
import com.privetro.cronosurf.pro.R;

import java.io.IOException;
import java.util.TimerTask;

/**
 * Plays the alarm or countdown sound, vibrates, or both, depending on signalMode.
 */
class AlarmPlaybackTask extends TimerTask {
    /**
     * Owner of the handler, fade task and volume settings that this task reads and writes.
     */
    final AlarmManagerBroadcastReceiver receiver;
    final int signalMode;
    final Context context;
    /**
     * 1 selects the alarm tone and pattern; any other value selects the countdown ones, though the
     * vibration cut-off below checks for exactly 2.
     */
    final int alarmType;
    final SharedPreferences preferences;
    final AudioManager audioManager;
    /**
     * When true the sound plays once without looping and the vibration is cut after half a second.
     */
    final boolean volumeFeedback;
    /**
     * Intent opened by the notification when it is tapped.
     */
    final Intent intent;

    AlarmPlaybackTask(
        AlarmManagerBroadcastReceiver parent,
        int playMode,
        Context appContext,
        int sigType,
        SharedPreferences prefs,
        AudioManager audio,
        boolean feedback,
        Intent origin) {
        receiver = parent;
        signalMode = playMode;
        context = appContext;
        alarmType = sigType;
        preferences = prefs;
        audioManager = audio;
        volumeFeedback = feedback;
        intent = origin;
    }

    @Override
    public void run() {
        // Signal mode 1 means vibration only, so sound is skipped; 0 means sound only.
        if (signalMode != 1) {
            Resources resources = context.getResources();
            AssetFileDescriptor afd = null;
            // Re-read on every run and stored on the receiver, where VolumeRampTask also reads it.
            receiver.volumeBoost = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("volboost", false);
            if (alarmType == 1) {
                // A player still ringing from an earlier signal is released first.
                if (AlarmManagerBroadcastReceiver.alarmPlayer != null) AlarmManagerBroadcastReceiver.alarmPlayer.release();
                AlarmManagerBroadcastReceiver.alarmPlayer = MediaPlayer.create(context, R.raw.alarm);
                AlarmManagerBroadcastReceiver.tonePlayer = AlarmManagerBroadcastReceiver.alarmPlayer;
                afd = resources.openRawResourceFd(R.raw.alarm);
                // Gradual volume is the default: the shared volume restarts at 0 and the
                // receiver's fadeTask runs once right away; without it, volume is set straight to
                // volumeFraction unless boost is on.
                if (preferences.getBoolean("algradualvol", true)) {
                    AlarmManagerBroadcastReceiver.volume = 0;
                    receiver.fadeTask.run();
                } else {
                    if (!receiver.volumeBoost) {
                        AlarmManagerBroadcastReceiver.tonePlayer.setVolume(receiver.volumeFraction, receiver.volumeFraction);
                    }
                }
            } else {
                if (AlarmManagerBroadcastReceiver.countdownPlayer != null) AlarmManagerBroadcastReceiver.countdownPlayer.release();
                AlarmManagerBroadcastReceiver.countdownPlayer = MediaPlayer.create(context, R.raw.cdalarm);
                AlarmManagerBroadcastReceiver.tonePlayer = AlarmManagerBroadcastReceiver.countdownPlayer;
                afd = resources.openRawResourceFd(R.raw.cdalarm);
                if (!receiver.volumeBoost) {
                    AlarmManagerBroadcastReceiver.tonePlayer.setVolume(receiver.volumeFraction, receiver.volumeFraction);
                }
            }
            // The stored level is one below the stream index used, so the default 3 sets the alarm
            // stream to 4; flag 0 shows no volume UI.
            int alarmStreamVolume = PreferenceManager.getDefaultSharedPreferences(context).getInt("alarmsvolume", 3) + 1;
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmStreamVolume, 0);
            // reset returns the player made by create to the idle state, so the stream type and
            // attributes below can be set before the new data source and prepare.
            AlarmManagerBroadcastReceiver.tonePlayer.reset();
            AlarmManagerBroadcastReceiver.tonePlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            // Audio attributes exist only from Lollipop on; older systems rely on the stream type
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
                AlarmManagerBroadcastReceiver.tonePlayer.setAudioAttributes(attrs);
            }
            try {
                AlarmManagerBroadcastReceiver.tonePlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength()
                );
                // The descriptor may be closed once setDataSource returns, since the player holds
                // its own reference.
                afd.close();
                AlarmManagerBroadcastReceiver.tonePlayer.prepare();
            } catch (IOException ex) {
                // A failed load is only printed; the code still goes on to request focus and start
                // the player.
                ex.printStackTrace();
            }
            // Transient focus with no listener: other audio is asked to step aside while the
            // signal plays, and focus changes are not reported back.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // True only without volume feedback and the countdown repeat preference is not set, so a
            // repeating countdown never gets this.
            boolean loopEnabled = !volumeFeedback && (alarmType != 2 || !preferences.getBoolean("b_CD_repeat", false));
            // Worked cases: an alarm without feedback loops; a countdown loops only while
            // b_CD_repeat is false; any run with volumeFeedback plays once.
            AlarmManagerBroadcastReceiver.tonePlayer.start();
            AlarmManagerBroadcastReceiver.tonePlayer.setLooping(loopEnabled);
            if (loopEnabled) {
                AlarmManagerBroadcastReceiver.tonePlayer.setOnCompletionListener(
                    new AlarmCompletionListener(this));
            }

            // Request code 0 with FLAG_UPDATE_CURRENT makes each run update the extras of the
            // earlier pending intent instead of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );

            if (loopEnabled) {
                // Only looping signals get a notification, posted on channel ch_ongoing and
                // removed when tapped.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_ongoing");
                builder.setSmallIcon(alarmType == 1 ? R.raw.notificon_al : R.raw.notificon_cd);
                builder.setContentTitle("Cronosurf");
                builder.setContentText(alarmType == 1 ? "ALARM!!" : "COUNTDOWN!!");
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                // Id 9919 is the same id UpdateNotificationTask checks before stopping the alarm.
                AlarmManagerBroadcastReceiver.notificationManager.notify(9919, notification);
            }
        }
        // Any mode but 0 vibrates, so a value other than 0 or 1 gives both sound and vibration.
        if (signalMode != 0) {
            AlarmManagerBroadcastReceiver.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = alarmType == 1
                ? AlarmManagerBroadcastReceiver.alarmVibrationPattern
                : AlarmManagerBroadcastReceiver.countdownVibrationPattern;
            // Repeat index 0 replays the pattern from its start until the vibrator is cancelled.
            AlarmManagerBroadcastReceiver.vibrator.vibrate(pattern, 0);
            // Feedback runs and repeating countdowns get a 500 ms buzz cut by CancelVibrationTask
            // via the receiver's handler; this check reads ClockGame.countdownRepeat, not the
            // preference used for looping.
            if (volumeFeedback || (alarmType == 2 && ClockGame.countdownRepeat)) {
                receiver.handler.postDelayed(new CancelVibrationTask(this), 500L);
            }
        }
    }
}
