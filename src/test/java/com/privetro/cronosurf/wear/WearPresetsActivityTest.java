/*
 * Drives the watch presets screen and the watch face that acts on a tapped preset. A tap stores
 * the chosen action in CronosurfGLWatchFace.pendingAction and finishes the screen. Showing the
 * face then resets pendingAction to -1 and schedules a WearAlarmReceiver alarm. Presets, alarm
 * time and countdown are static fields, so watchState resets them before each test and faceGone
 * destroys the engine after it.
 */
package com.privetro.cronosurf.wear;

import static com.privetro.cronosurf.wear.CronosurfGLWatchFace.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class WearPresetsActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    Engine face;

    @Before
    public void watchState() {
        // 24-hour format makes times print as 07:15.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // Copies, so that long-press edits never change the default arrays.
        presetAlarmHours = defaultAlarmHours.clone();
        presetAlarmMinutes = defaultAlarmMinutes.clone();
        presetCountdowns = defaultPresetCountdowns.clone();
        alarmHour = 7;
        alarmMinute = 15;
        countdownSeconds = 90;
    }

    static WearPresetsActivity open() {
        return Robolectric.buildActivity(WearPresetsActivity.class).setup().get();
    }

    static String text(TextView... views) {
        String s = "";
        // Joins the texts with single spaces; trim drops the leading one.
        for (TextView v : views) s += " " + v.getText();
        return s.trim();
    }

    /** The watch face coming into view, as the watch starts it. */
    void showFace() {
        // Destroys any earlier engine first, so only one face is running.
        faceGone();
        face = Robolectric.buildService(CronosurfGLWatchFace.class).create().get().onCreateEngine();
        face.onCreate(face.getSurfaceHolder());
        face.onVisibilityChanged(true);
    }

    /** The face shows: when the alarm it schedules goes off. */
    long faceShows() {
        // Read before the face consumes it: below 4 is an alarm preset (requestId 1), otherwise a
        // countdown (requestId 2).
        int kind = pendingAction < 4 ? 1 : 2;
        showFace();
        assertEquals(-1, pendingAction);
        ScheduledAlarm a = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent fired = shadowOf(a.operation).getSavedIntent();
        assertEquals(WearAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(kind, fired.getIntExtra("requestId", 0));
        return a.getTriggerAtMs();
    }

    @After
    public void faceGone() {
        if (face != null) face.onDestroy();
    }

    @Test
    public void longPressStoresOrRestoresAPresetAndATappedOneIsScheduledWhenTheFaceShows() {
        WearPresetsActivity p = open();
        assertEquals("07:15 0:01:30", text(p.alarmLabel, p.cdLabel));
        assertEquals("06:00 06:30 07:00 07:30 0:01:00 0:03:00 0:05:00 0:10:00", text(p.alarmButtons) + " " + text(p.cdButtons));
        // These long presses store the current 07:15 and 0:01:30 into the presets. A second long
        // press on cdButtons[2] puts back its default, 0:05:00.
        p.alarmButtons[3].performLongClick();
        p.cdButtons[2].performLongClick();
        assertEquals("07:15 0:01:30", text(p.alarmButtons[3], p.cdButtons[2]));
        p.cdButtons[2].performLongClick();
        assertEquals("0:05:00", text(p.cdButtons[2]));
        assertFalse(p.isFinishing());
        p.alarmButtons[3].performClick();
        assertTrue(p.isFinishing());
        // 07:15 is due within the next 24 hours whatever the current time is.
        long at = faceShows(), in = at - System.currentTimeMillis();
        assertEquals("07:15:00", String.format("%tT", at));
        assertTrue(in > 0 && in <= 24 * 3600_000L);
    }

    @Test
    public void countdownPresetRunsFromNowAndABegunAlarmMinuteGoesToTomorrow() {
        open().cdButtons[1].performClick();
        // Preset 1 is 0:03:00, so the alarm falls 180 000 ms from now, with 2 s allowed for the
        // time the test takes.
        assertEquals(180_000, faceShows() - System.currentTimeMillis(), 2000);
        assertEquals(180, countdownSeconds);
        Calendar now = Calendar.getInstance();
        presetAlarmHours[0] = now.get(Calendar.HOUR_OF_DAY);
        presetAlarmMinutes[0] = now.get(Calendar.MINUTE);
        // A preset equal to the current minute has already begun, so it goes to tomorrow. At
        // 10:42:30, a 10:42 preset fires in 23 h 59 min 30 s.
        open().alarmButtons[0].performClick();
        long in = faceShows() - System.currentTimeMillis();
        assertTrue(in > 23 * 3600_000L && in <= 24 * 3600_000L);
    }

    @Test
    public void aTapOnTheFaceStopsTheRingingAlarmThenOpensThePresets() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        vibrationMode = 2;
        open().alarmButtons[0].performClick();
        showFace();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        assertTrue(WearAlarmReceiver.alarmPlayer.isPlaying() && vibrator.isVibrating());

        // Only an ACTION_UP is sent. It stops the tone and the vibration and starts the presets
        // screen.
        face.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(WearAlarmReceiver.alarmPlayer).getState());
        assertFalse(vibrator.isVibrating());
        assertEquals(WearPresetsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
