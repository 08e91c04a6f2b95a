/*
 * Exercises the wear alarm receiver: scheduling through AlarmManager, ringing with a looping tone,
 * vibration and a wake lock, stopping, and the gradual volume ramp. The receiver holds its
 * players, wake lock and code sign in static fields, so tones resets them before each test. A
 * broadcast reaches the receiver only when the main looper idles, which send does after each one.
 */
package com.privetro.cronosurf.wear;

import static com.privetro.cronosurf.wear.WearAlarmReceiver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.*;

@RunWith(RobolectricTestRunner.class)
public class WearAlarmReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    final ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));

    @Before
    public void tones() {
        // Gives every media source a 60-second length and no preparation delay, so the players can
        // prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60_000, 0));
        alarmPlayer = cdPlayer = null;
        wakeLock = null;
        countdownCodeSign = -1;
    }

    void send(Intent i) {
        app.sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    void ring(int requestId) { send(new Intent(app, WearAlarmReceiver.class).putExtra("requestId", requestId)); }

    /**
     * Request code of the first scheduled alarm's PendingIntent.
     */
    int scheduledCode() { return shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode(); }

    @Test
    public void scheduledAlarmRingsUntilStoppedAndPowerChangesRedraw() {
        CronosurfGLWatchFace.vibrationMode = 2;
        scheduleAlarm(app, 1, 60_000, true);
        // fireAlarm sends the alarm's intent, and the looper idle below delivers it to the
        // receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertEquals(State.STARTED, shadowOf(alarmPlayer).getState());
        assertTrue(alarmPlayer.isLooping() && vibrator.isVibrating() && wakeLock.isHeld());
        assertArrayEquals(alarmVibrationPattern, vibrator.getPattern());

        MediaPlayer first = alarmPlayer;
        // Request 1 arriving again while ringing, then request 101, must leave both the old and
        // the new player ended.
        ring(1);
        ring(101);
        assertEquals("the tone of an alarm that fired again while ringing stops too", State.END, shadowOf(first).getState());
        assertEquals(State.END, shadowOf(alarmPlayer).getState());
        assertFalse(vibrator.isVibrating() || wakeLock.isHeld());

        CronosurfGLWatchFace.bufferDirty = false;
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue("a power change marks the face for redraw", CronosurfGLWatchFace.bufferDirty);
    }

    @Test
    public void countdownCodesAlternateAndReplaceTheLast() {
        scheduleAlarm(app, 2, 60_000, true);
        scheduleAlarm(app, 2, 90_000, true);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The code changes sign with each countdown schedule. With the sign reset to -1, the
        // second schedule lands on -2 and the third on 2, the requestId extra stays 2, and only
        // one alarm remains.
        assertEquals(-2, scheduledCode());
        assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("requestId", 0));
        scheduleAlarm(app, 2, 30_000, true);
        assertEquals(2, scheduledCode());
        scheduleAlarm(app, 1, 60_000, true);
        cancelAlarms(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void vibrationAndSoundModesRepeatingCountdownAndGradualVolume() {
        CronosurfGLWatchFace.vibrationMode = 1;
        // Vibration mode 1 gives a countdown vibration with no player at all.
        ring(2);
        assertNull(cdPlayer);
        assertArrayEquals(cdVibrationPattern, vibrator.getPattern());
        ring(101);

        CronosurfGLWatchFace.vibrationMode = 0;
        app.getSharedPreferences("cronosurf-conf", 0).edit().putBoolean("b_CD_repeat", true).putBoolean("algradualvol", true).commit();
        ring(2);
        assertEquals(State.STARTED, shadowOf(cdPlayer).getState());
        assertFalse(cdPlayer.isLooping() || vibrator.isVibrating());
        ring(1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After 2 seconds of the ramp the left volume is 1 - log10(81) / 2, about 1 - 1.908 / 2 =
        // 0.046. Twenty more seconds bring it to 1.
        assertEquals(1 - Math.log10(81) / 2, shadowOf(alarmPlayer).getLeftVolume(), 0.001);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1f, shadowOf(alarmPlayer).getLeftVolume(), 0.001f);
    }
}
