/*
 * Robolectric tests that start the phone app through Apps and drive the clock face with taps,
 * touches and frames. They then check ClockWallpaper and ClockGame statics, the "cronosurf-conf"
 * preferences, the shadow AlarmManager's schedule, posted notifications, toasts and started
 * activities. Before the launcher starts, start() writes the sweep setting as off, and every test
 * gets a fresh launcher. Alarm trigger times are checked against nextAt on the host clock with a
 * tolerance, because the scheduled time and the test's clock need not match exactly.
 */
package app.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.privetro.cronosurf.android.AndroidLauncher;
import com.privetro.cronosurf.android.SettingsActivity;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import testing.Apps;

@RunWith(RobolectricTestRunner.class)
public class ClockGameTest {
    Application app;
    SharedPreferences conf;
    AndroidLauncher launcher;
    ClockGame game;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // This is written before the launcher starts, so the face starts with sweep off.
        // startDrawsFaceWithSettingsAndKeys checks it in both ClockWallpaper.sweepHands and the
        // conf file, whose default is true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sweep", false).commit();
        launcher = Apps.startPhone().get();
        game = Apps.game();
        // This is the app's own preferences file, separate from the default preferences; saved
        // clock state is read from here.
        conf = app.getSharedPreferences("cronosurf-conf", Context.MODE_PRIVATE);
    }

    /**
     * The shadow shows what the app handed to AlarmManager, so schedules can be checked without
     * waiting for them.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Gives null when nothing is posted under the id; id 0 carries the alarm and countdown summary
     * in these tests.
     */
    String notificationText(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The next hour:minute on the host's clock (Robolectric's System.currentTimeMillis runs apart from it). */
    static long nextAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time that is not after now moves to the next day. For example, at 07:10 nextAt(6, 0)
        // gives 06:00 tomorrow, 86400000 ms later than today's 06:00.
        return c.getTimeInMillis() > now ? c.getTimeInMillis() : c.getTimeInMillis() + 86400000L;
    }

    @Test
    public void startDrawsFaceWithSettingsAndKeys() {
        assertEquals(1, ((ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
        assertFalse(ClockWallpaper.sweepHands);
        assertFalse(conf.getBoolean("sweep", true));
        // With no alarm armed, the hour label shows dashes. The default keys show 06:00 AM for
        // preset 0 and 05m for preset 2, and the duration label shows the 300 s default as
        // 0:05:00.
        assertEquals("--:--", ClockGame.hourLabel.getText().toString());
        assertEquals("06:00 AM", game.alarmKeys[0].getText().toString());
        assertEquals("05m", game.countdownKeys[2].getText().toString());
        assertEquals("0:05:00", ClockGame.durationLabel.getText().toString());
    }

    @Test
    public void editButtonsStepModesAndOpenSettings() {
        ClockWallpaper.clockMode = 0;
        // A centre tap opens the edit buttons.
        Apps.tap(240, 400);
        // The button at (50, 264) steps the mode up by one, here from 0 to 1, and the new mode is
        // saved as LWPclockmode.
        Apps.tap(50, 264);
        Apps.frames(1);
        assertEquals(1, ClockWallpaper.clockMode);
        assertEquals(1, conf.getInt("LWPclockmode", -1));
        // The button at (50, 530) steps the mode down and wraps: two taps go 1 to 0, then 0 to 4.
        Apps.tap(50, 530);
        Apps.tap(50, 530);
        assertEquals(4, ClockWallpaper.clockMode);
        // This edit button opens the phone's SettingsActivity.
        Apps.tap(342, 578);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmKeyArmsAndDisarms() {
        // Alarm key 0 arms a 06:00 alarm.
        Apps.tap(50, 80);
        assertTrue(ClockWallpaper.alarmOn);
        assertTrue(conf.getBoolean("b_alarm_on", false));
        // The trigger lies 2000 ms before 06:00, within a 1 s tolerance.
        assertEquals(nextAt(6, 0) - 2000, alarms().peekNextScheduledAlarm().getTriggerAtMs(), 1000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("AL at 06:00 AM  (in "));
        assertEquals("AL: 06:00 AM", notificationText(0));
        assertEquals("06:00 AM", ClockGame.hourLabel.getText().toString());

        Apps.waitForKeys();
        // A second tap on the armed key disarms it: the schedule empties and notification 0 is
        // removed.
        Apps.tap(50, 80);
        assertFalse(conf.getBoolean("b_alarm_on", true));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(notificationText(0));
    }

    @Test
    public void countdownKeyStartsAndStops() {
        // Countdown key 0 starts a 60 s countdown.
        Apps.tap(62, 730);
        assertTrue(ClockWallpaper.timerRunning);
        assertEquals(60, conf.getInt("i_cdTime_s", 0));
        assertTrue(conf.getBoolean("b_CD_is_running", false));
        // The trigger is about 58 s ahead, 2 s before the end, within a 2 s tolerance.
        assertEquals(System.currentTimeMillis() + 58000, alarms().peekNextScheduledAlarm().getTriggerAtMs(), 2000);
        // Starting a countdown switches the face to clock mode 2.
        assertEquals(2, ClockWallpaper.clockMode);

        Apps.waitForKeys();
        Apps.tap(62, 730);
        assertFalse(ClockWallpaper.timerRunning);
        assertFalse(conf.getBoolean("b_CD_is_running", true));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void longPressStoresCurrentValueThenRestoresDefault() {
        // First an alarm is armed, so the long presses below can be checked against it.
        Apps.tap(50, 80);
        for (int round = 0; round < 2; round++) {
            Apps.touch(MotionEvent.ACTION_DOWN, 145, 80);
            Apps.frames(1);
            // Moving keyDownTime back 1500 ms makes the press count as long without waiting.
            game.keyDownTime -= 1500;
            Apps.frames(1);
            Apps.touch(MotionEvent.ACTION_UP, 145, 80);
            Apps.frames(1);
            // Round 0 stores the armed 06:00 into key 1. Round 1 restores key 1's 06:30 default,
            // which is saved as minute 30.
            assertEquals(round == 0 ? "06:00 AM" : "06:30 AM", game.alarmKeys[1].getText().toString());
        }
        assertEquals(30, conf.getInt("presetAlM1", -1));
        // The long presses change only the preset: the armed alarm keeps minute 0 and stays on.
        assertEquals(0, conf.getInt("alMinute", -1));
        assertTrue(ClockWallpaper.alarmOn);
    }

    @Test
    public void bothSignalsNotifyWhichComesFirst() {
        // The key at (430, 80) arms 08:00, and the countdown key then adds a 60 s countdown.
        Apps.tap(430, 80);
        Apps.tap(62, 730);
        String cd = ClockGame.formatClock(60000, false);
        // Whichever signal fires sooner is marked "(first)"; unless 08:00 is at most 60 s away,
        // the countdown comes first.
        assertEquals(nextAt(8, 0) - Calendar.getInstance().getTimeInMillis() > 60000 ? "AL: 08:00 AM  |  CD: " + cd + " (first)"
                : "AL: 08:00 AM (first) |  CD: " + cd, notificationText(0));
    }

    @Test
    public void optionsMenuQuickHelpAndExit() {
        shadowOf(launcher).clickMenuItem(com.privetro.cronosurf.pro.R.id.QuickHelp);
        Apps.frames(1);
        // QuickHelp shows an alert whose message is the long-press hint string.
        assertEquals(app.getString(com.privetro.cronosurf.pro.R.string.str_hint_long_press),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(launcher).clickMenuItem(com.privetro.cronosurf.pro.R.id.About);
        // About starts CSDialog.
        assertEquals("com.privetro.cronosurf.android.CSDialog", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(launcher).clickMenuItem(com.privetro.cronosurf.pro.R.id.Exit);
        // Exit broadcasts requestId 101, the same value the watch face sends on a tap.
        assertEquals(101, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getIntExtra("requestId", 0));
        Apps.frames(1);
        long end = System.currentTimeMillis() + 3000;
        while (!launcher.isFinishing() && System.currentTimeMillis() < end) Apps.frames(1);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void batteryFollowsPowerChanges() {
        // The sticky intent holds a level of 45 on a scale of 50, which is 90 %, and an AC plug.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // The power-connected broadcast announces the plug change; the two frames follow it before
        // the battery state is read.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Apps.frames(1);
        Apps.frames(1);
        assertEquals(90f, ClockWallpaper.batteryPercent, 0.01f);
        assertTrue(ClockWallpaper.batteryCharging);
    }
}
