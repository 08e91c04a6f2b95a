/*
 * Tests the alarm broadcast receiver with shadowed alarm, notification, power and media services.
 * The real app arms signals through taps and goOff fires them, after which the receiver reopens
 * the launcher. Assertions then read the receiver's static players, volume and wake lock, the
 * saved preferences and the scheduled alarms. Other tests drive the receiver directly with
 * broadcasts, such as a ring or stop request or boot completion, or call scheduleAlarm. Static
 * state on the receiver and on ClockGame outlives a test, so setUp clears it and tests that change
 * ClockGame or the default time zone restore them in finally.
 */
package com.privetro.cronosurf.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;
import app.clock.ClockGame;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import standin.FakeGL;
import testing.Apps;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    Application app;
    SharedPreferences conf;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        conf = app.getSharedPreferences("cronosurf-conf", Context.MODE_PRIVATE);
        // Cleared so the wake lock asserts never see a lock left over from an earlier test.
        AlarmManagerBroadcastReceiver.wakeLock = null;
        // Every data source reports a 600000 ms duration and no preparation delay, so a tone the
        // receiver starts is still playing when the later asserts look at it.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns null when nothing is posted under the id, which the tests use to mean no
     * notification.
     */
    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The scheduled signal fires; the receiver opens the app, which shows it. */
    void goOff(ActivityController<AndroidLauncher> c) {
        // Fires the earliest scheduled alarm, then idles so the broadcast reaches the receiver and
        // its startActivity is recorded.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), opened.getComponent().getClassName());
        // The launch intent is delivered to the running activity as a new intent rather than
        // building a second activity.
        c.newIntent(opened);
        FakeGL.withGlThread(c::pause);
        // Must come between pause and resume; otherwise the delayed frame could run after the
        // resume and race the asserts.
        pauseTaskDone(c.get());
        c.resume();
        Apps.frames(2);
    }

    /** The app's own pause task (PatchedAndroidApplication) draws a frame 100 ms after the pause; it runs before the resume. */
    static void pauseTaskDone(AndroidLauncher a) {
        // The executor is read reflectively. The empty task's get() returns once the executor has
        // reached it, which covers the pause task only if tasks run in submission order. Any
        // reflection failure or interrupted wait is rethrown unchecked, so callers need no throws
        // clause.
        try {
            java.lang.reflect.Field f = PatchedAndroidApplication.class.getDeclaredField("executor");
            f.setAccessible(true);
            ((java.util.concurrent.ExecutorService) f.get(a)).submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Polls every 50 ms for up to 5 s and returns quietly on timeout, leaving the caller's next
     * assert to report the failure.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
    }

    @Test
    public void alarmGoesOffRingsRearmsAndTouchStopsIt() throws Exception {
        ActivityController<AndroidLauncher> c = Apps.startPhone();
        Apps.tap(50, 80);
        goOff(c);
        // While ringing, the receiver holds a wake lock and the launcher keeps the screen on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(3, app.getSharedPreferences("cronosurf-conf", 0).getInt("LWPclockmode", -1));
        assertTrue((c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(conf.getBoolean("b_alarm_on", false));
        // The alarm that just fired has been rearmed, so exactly one is scheduled again.
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Notification 9919 is the ringing one; it is polled for rather than asserted at once.
        waitFor(() -> notification(9919) != null);
        assertTrue(AlarmManagerBroadcastReceiver.tonePlayer.isPlaying());
        assertEquals("ALARM!!", notification(9919).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The volume ramps with looper time: after 2 s it has risen but is still below 100, and 20
        // s more brings it to exactly 100.
        int before = AlarmManagerBroadcastReceiver.volume;
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(AlarmManagerBroadcastReceiver.volume > before && AlarmManagerBroadcastReceiver.volume < 100);
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(100, AlarmManagerBroadcastReceiver.volume);

        // The stopping touch must release the player (END), cancel notification 9919 and release
        // the wake lock.
        Apps.tap(240, 300);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(AlarmManagerBroadcastReceiver.alarmPlayer).getState());
        assertNull(notification(9919));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void anAlarmThatFiresAgainWhileRingingStopsWithTheStopRequest() throws Exception {
        // Nulled so the wait below can only pass on a player created by this broadcast.
        AlarmManagerBroadcastReceiver.alarmPlayer = null;
        Intent ring = new Intent(app, AlarmManagerBroadcastReceiver.class).putExtra("requestId", 1);
        app.sendBroadcast(ring);
        ShadowLooper.idleMainLooper();
        waitFor(() -> AlarmManagerBroadcastReceiver.alarmPlayer != null && AlarmManagerBroadcastReceiver.alarmPlayer.isPlaying());
        android.media.MediaPlayer first = AlarmManagerBroadcastReceiver.alarmPlayer;
        // A second ring while the first still plays replaces alarmPlayer with a new player. The
        // later stop request (requestId 101) must end both the replaced player and the current
        // one.
        app.sendBroadcast(ring);
        ShadowLooper.idleMainLooper();
        waitFor(() -> AlarmManagerBroadcastReceiver.alarmPlayer != first && AlarmManagerBroadcastReceiver.alarmPlayer.isPlaying());
        app.sendBroadcast(new Intent(app, AlarmManagerBroadcastReceiver.class).putExtra("requestId", 101));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(AlarmManagerBroadcastReceiver.alarmPlayer).getState());
    }

    @Test
    public void signalsEndUnlessSetToRepeat() {
        // With repeat off, the fired alarm clears b_alarm_on and nothing stays scheduled. The
        // countdown has b_CD_repeat on, so after it fires it keeps running and is rearmed about 58
        // s ahead, within 2 s.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("repeatal", false).commit();
        conf.edit().putBoolean("b_CD_repeat", true).commit();
        ActivityController<AndroidLauncher> c = Apps.startPhone();
        Apps.tap(50, 80);
        goOff(c);
        assertFalse(conf.getBoolean("b_alarm_on", true));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        Apps.tap(62, 730);
        goOff(c);
        assertTrue(conf.getBoolean("b_CD_is_running", false));
        assertEquals(System.currentTimeMillis() + 58000, alarms().peekNextScheduledAlarm().getTriggerAtMs(), 2000);
    }

    @Test
    public void bootRearmsSavedSignalsWithTheirNotification() {
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        long now = System.currentTimeMillis();
        // The alarm time is an hour ago today, so the boot rearm must move it to tomorrow. The
        // countdown has 50000 ms accumulated and 100000 ms elapsed out of 300 s.
        conf.edit().putBoolean("b_alarm_on", true).putInt("alHour", hourAgo.get(Calendar.HOUR_OF_DAY))
                .putInt("alMinute", hourAgo.get(Calendar.MINUTE)).putBoolean("b_CD_is_running", true)
                .putLong("lastCDdate", now - 100000).putLong("CDaccum", 50000).putInt("i_cdTime_s", 300).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        long[] triggers = alarms().getScheduledAlarms().stream().mapToLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs).sorted().toArray();
        assertEquals(2, triggers.length);
        // The countdown has 300000 − 50000 − 100000 = 150000 ms left. The expected now + 148000
        // matches the alarm below, which is also due 2000 ms before its time.
        assertEquals(now + 148000, triggers[0], 2000);
        // The alarm keys hold only hour and minute, so seconds are zeroed; the 1000 ms tolerance
        // covers the leftover milliseconds.
        hourAgo.set(Calendar.SECOND, 0);
        assertEquals(hourAgo.getTimeInMillis() + 86400000L - 2000, triggers[1], 1000);
        assertTrue(notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" (first)"));
    }

    @Test
    public void bootFiresCountdownThatRanOutAtOnce() {
        long now = System.currentTimeMillis();
        // 600 s have elapsed on a 300 s countdown. The rearm therefore gets a trigger time already
        // past, so it fires at once, and its notification text starts with "CD: ".
        conf.edit().putBoolean("b_CD_is_running", true).putLong("lastCDdate", now - 600000).putInt("i_cdTime_s", 300).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() <= now);
        assertTrue(notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("CD: "));
    }

    @Test
    public void consecutiveCountdownsAlternateRequestCodesAndStopCancelsBoth() {
        // The second countdown must get a different request code so it does not replace the first,
        // leaving two scheduled alarms. The cancelling call must remove both along with
        // notification 0.
        AlarmManagerBroadcastReceiver.scheduleAlarm(app, 2, 60000, 2, false);
        AlarmManagerBroadcastReceiver.scheduleAlarm(app, 2, 90000, 2, false);
        assertEquals(2, alarms().getScheduledAlarms().size());
        AlarmManagerBroadcastReceiver.scheduleAlarm(app, 2, -1, 0, true);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(notification(0));
    }

    @Test
    public void repeatingAlarmFiredAtItsTriggerTimeIsRearmedADayLater() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone where it is 4 s before 06:00, the first alarm key's time
            long offset = Math.floorMod(6 * 3600000L - 4000 - System.currentTimeMillis(), 86400000L);
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "T"));
            ActivityController<AndroidLauncher> c = Apps.startPhone();
            Apps.tap(50, 80);
            goOff(c);
            // Rearmed more than 86000000 ms ahead means the alarm went to the next day, not again
            // a few seconds later for today's time.
            assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() > 86000000L);
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assert fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void twoSignalsKeepTheScreenOnForTheWholeTime() throws Exception {
        // A 3 s screen-on time keeps the wait short. The static is restored in finally because
        // later tests run in the same JVM.
        ClockGame.screenOnMs = 3000;
        try {
            ActivityController<AndroidLauncher> c = Apps.startPhone();
            Apps.tap(50, 80);
            Apps.tap(62, 730);
            goOff(c);
            goOff(c);
            long start = System.currentTimeMillis();
            // The looper is idled inside the condition so delayed flag-clearing posts run in real
            // time. The screen must stay on for more than 2.5 s after the second signal.
            waitFor(() -> {
                ShadowLooper.idleMainLooper();
                return (c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0;
            });
            assertTrue(System.currentTimeMillis() - start > 2500);
        } finally {
            ClockGame.screenOnMs = 60000;
        }
    }

    @Test
    public void countdownRunningAtStartIsNotifiedWithWhatIsLeft() {
        // A 420 s countdown with 300 s gone leaves 120000 ms, formatted in the current 12/24-hour
        // setting.
        conf.edit().putBoolean("b_CD_is_running", true).putInt("i_cdTime_s", 420)
                .putLong("lastCDdate", System.currentTimeMillis() - 300000).commit();
        Apps.startPhone();
        Apps.tap(430, 80);
        String text = notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("CD: " + ClockGame.formatClock(120000, ClockGame.use24HourFormat)));
    }

    @Test
    public void signalsArmedWithTheNotificationOptionOffPostNone() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("shownotif", false).commit();
        Apps.startPhone();
        Apps.tap(50, 80);
        // The notification option being off must not stop the alarm from being scheduled.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertNull(notification(0));
    }
}
