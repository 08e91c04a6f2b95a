/*
 * Plays the watch's alarm and countdown signals: scheduleAlarm books an exact RTC_WAKEUP broadcast
 * back to this receiver, and onReceive then sounds, vibrates or stops them according to the
 * "requestId" extra (1 alarm, 2 countdown, 101 stop). A broadcast that carries an action is
 * checked only for power connect or disconnect, which marks the watch face buffer dirty. The
 * players, vibrator, wake lock, fade level and countdown code sign are static, so they outlive the
 * receiver instance that started a signal. A later stop broadcast can therefore reach them and
 * release the players, vibration, audio focus and wake lock.
 */
package com.privetro.cronosurf.wear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import com.privetro.cronosurf.pro.R;

import java.io.IOException;
import java.util.Calendar;

public class WearAlarmReceiver extends BroadcastReceiver {

    /**
     * Starts at -1, so the first countdown scheduled flips it to 1 and keeps request code 2, and
     * the next flips it to -1 and uses -2; a new countdown then gets its own PendingIntent beside
     * the earlier one.
     */
    static int countdownCodeSign = (-1);
    static MediaPlayer cdPlayer, alarmPlayer, currentPlayer;
    static Vibrator vibrator;
    /**
     * Percent of full alarm volume reached by the fade, 0 to 100; setting it to 100 makes the next
     * pending fade step the last one.
     */
    static int fadeLevel;
    /**
     * Made with the receiver instance, so fade steps are posted to the looper of the thread that
     * created it.
     */
    private Handler handler = new Handler();
    // Raises the alarm volume on a logarithmic curve every two seconds until full volume
    Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each step adds 10, so after a reset to 0 the steps run at 10, 20 … 100: ten steps
            // 2000 ms apart, reaching full volume about 18 s after the first.
            fadeLevel += 10;
            if (fadeLevel < 100) {
                handler.postDelayed(fadeRunnable, 2000);
            }
            else fadeLevel = 100;
            // Maps the level to a gain between 0 and 1: level 10 gives 1 - log10(91)/2 ≈ 0.02,
            // level 50 gives 1 - log10(51)/2 ≈ 0.15, and level 100 gives 1 - log10(1)/2 = 1.
            float volume = (float) (1 - Math.log10(101-fadeLevel)/2);
            // If setVolume throws, the failure is only logged; the next step has already been
            // posted above.
            try {
                alarmPlayer.setVolume(volume,volume);
            }
            catch (Exception e) {e.printStackTrace();}
        }
    };
    static PowerManager.WakeLock wakeLock;
    /**
     * Off and on durations in ms, starting with a 200 ms wait; repeated from index 0, the alarm
     * pattern cycles every 2200 ms and the countdown pattern every 1675 ms.
     */
    static long alarmVibrationPattern[] = {200,40,80,40,80,40,80,40,1600};
    static long cdVibrationPattern[] = {200,50,180,50,1195};

    /**
     * Clears both countdown request codes and the alarm code 1.
     */
    public static void cancelAlarms(Context context) {
        cancelAlarm(context,2);
        cancelAlarm(context,-2);
        cancelAlarm(context,1);
    }

    /**
     * The intent carries no extras, yet it still matches an alarm scheduled with extras, because
     * PendingIntent matching ignores extras; only the request code and the target class must
     * agree.
     */
    public static void cancelAlarm(Context context, int requestId) {
        Intent intent2 = new Intent(context,WearAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context,requestId, intent2, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * delayMs is a delay in ms from now; -1 schedules nothing, so with cancelFlag set the call only
     * cancels.
     */
    public static void scheduleAlarm(Context context, int requestId, long delayMs, boolean cancelFlag) {
        if (cancelFlag) {
            cancelAlarm(context,requestId);
        }

        // With cancelFlag set, a countdown clears both codes, since the earlier countdown may be
        // registered under either sign.
        if (requestId == 2) {
            if (cancelFlag) cancelAlarm(context,-requestId);

            // Countdown alarms alternate between request codes 2 and -2
            countdownCodeSign = countdownCodeSign * (-1);

            if (countdownCodeSign == -1) {
                requestId = -requestId;
            }
        }

        if (delayMs != -1) {
            Intent intent2 = new Intent(context, WearAlarmReceiver.class);
            // The absolute value is stored so that onReceive sees 2 for countdowns booked under
            // -2.
            intent2.putExtra("requestId", Math.abs(requestId));
            // FLAG_UPDATE_CURRENT replaces the extras of a pending intent that is already
            // registered under the same code.
            PendingIntent sender = PendingIntent.getBroadcast(context, requestId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + delayMs);

            // From KitKat on, set may be deferred and batched, so setExact keeps the ring on time;
            // older versions use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("cronosurf-conf",Context.MODE_PRIVATE);

        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) || intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                CronosurfGLWatchFace.bufferDirty = true;
            }
        } else {

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A missing extra reads as 0, which matches no branch, so such a broadcast does
            // nothing.
            int requestId = intent.getIntExtra("requestId", 0);
            // With volume feedback, the sound plays without looping and without vibration.
            boolean volumeFeedback = intent.getBooleanExtra("b_volumeFeedback", false);

            if (requestId == 1 || requestId == 2) {

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                // A single wake lock is created and reused; the longDelayMs timeout releases it on
                // its own if no stop broadcast arrives.
                if (wakeLock == null) {
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "CronosurfWake");
                }
                if (!wakeLock.isHeld()) wakeLock.acquire(CronosurfGLWatchFace.longDelayMs);

                // vibrationMode 1 skips the sound and 0 skips the vibration below; any other value
                // does both.
                if (CronosurfGLWatchFace.vibrationMode != 1) {
                    Resources resources = context.getResources();
                    AssetFileDescriptor afd = null;

                    if (requestId == 1) {
                        // A player still ringing from an earlier signal is released first.
                        if (alarmPlayer != null) alarmPlayer.release();
                        alarmPlayer = MediaPlayer.create(context, R.raw.alarm);
                        currentPlayer = alarmPlayer;
                        afd = resources.openRawResourceFd(R.raw.alarm);
                        // With gradual volume on, the fade restarts from 0 and its first step runs
                        // at once; later steps follow every 2 s.
                        if (prefs.getBoolean("algradualvol",false)) {
                            fadeLevel = 0;
                            fadeRunnable.run();
                        }
                    } else {
                        if (cdPlayer != null) cdPlayer.release();
                        cdPlayer = MediaPlayer.create(context, R.raw.cdalarm);
                        currentPlayer = cdPlayer;
                        afd = resources.openRawResourceFd(R.raw.cdalarm);
                    }
                    // create returns a prepared player, so reset takes it back to idle, where the
                    // stream type, attributes and a new data source can be set before prepare.
                    currentPlayer.reset();
                    currentPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AudioAttributes aa = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                        currentPlayer.setAudioAttributes(aa);
                    }
                    try {
                        currentPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // The descriptor is closed as soon as the player has taken its data
                        // source.
                        afd.close();
                        currentPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // AudioFocus stuff
                    AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    // Loops unless the signal is volume feedback or a countdown with b_CD_repeat
                    // set; in those cases the sound plays through once.
                    final boolean repeat = !(volumeFeedback || (requestId == 2 && prefs.getBoolean("b_CD_repeat",false)));
                    currentPlayer.start();
                    currentPlayer.setLooping(repeat);
                    if (repeat) {
                        currentPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                currentPlayer.start();
                            }
                        });
                    }
                }

                if (CronosurfGLWatchFace.vibrationMode != 0) {
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Repeat index 0 keeps cycling the pattern until a stop broadcast calls
                    // cancel.
                    if (!volumeFeedback) vibrator.vibrate((requestId == 1)?alarmVibrationPattern:cdVibrationPattern,0);
                }
            } else if (requestId == 101) {
                if (alarmPlayer != null) {
                    // stop on a player in an invalid state throws IllegalStateException; it is
                    // logged so that the remaining cleanup still runs.
                    try {
                        alarmPlayer.stop();
                        alarmPlayer.release();
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }
                }
                if (cdPlayer != null) {
                    try {
                        cdPlayer.stop();
                        cdPlayer.release();
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }
                }
                if (vibrator != null) vibrator.cancel();
                audioManager.abandonAudioFocus(null);
                // Ends any running fade at its next step.
                fadeLevel = 100;
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            }
        }
    }
}
