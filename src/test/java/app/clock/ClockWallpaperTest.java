/*
 * Robolectric tests of the live wallpaper. start() builds LiveWallpaperAndroid's engine the way a
 * host would, on a 480x800 surface, and FakeGL runs its frames. The tests then feed libGDX's input
 * processor directly, read private fields of the current ClockWallpaper screen by reflection, and
 * check the state saved in the "cronosurf-conf" and default preferences. Further tests check
 * ClockGame.computeMoonDays on known months and under other default time zones, restoring the zone
 * afterwards.
 */
package app.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService.Engine;
import com.badlogic.gdx.*;
import com.badlogic.gdx.backends.android.*;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g2d.*;
import com.privetro.cronosurf.android.*;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import standin.*;

@RunWith(RobolectricTestRunner.class)
public class ClockWallpaperTest {
    public static Application app() { return RuntimeEnvironment.getApplication(); }
    public static SharedPreferences conf() { return app().getSharedPreferences("cronosurf-conf", 0); }
    public static SharedPreferences.Editor settings() { return PreferenceManager.getDefaultSharedPreferences(app()).edit(); }

    /** The wallpaper as the host starts it, on a 480x800 screen. */
    public static void start() {
        // The engine calls keep the host's order: create, surface created, then surface changed
        // with the 480x800 size.
        Engine e = Robolectric.buildService(LiveWallpaperAndroid.class).create().get().onCreateEngine();
        e.onCreate(e.getSurfaceHolder());
        e.onSurfaceCreated(e.getSurfaceHolder());
        e.onSurfaceChanged(e.getSurfaceHolder(), 1 /* RGBA_8888 */, 480, 800);
        FakeGL.run(480, 800, 2);
        // This runs the work the start posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The field is read from the Game's current screen, so that screen must be a ClockWallpaper.
     */
    public static Object face(String name) throws Exception {
        Field f = ClockWallpaper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(((Game) Gdx.app.getApplicationListener()).getScreen());
    }

    static void battery(int level, int scale, int plugged) {
        // The intent is sticky, so a receiver registered later still gets the latest reading; the
        // extra keys are BatteryManager's level, scale and plugged.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", scale).putExtra("plugged", plugged));
        // The main looper is idled so the broadcast reaches its receivers before the helper
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The tap is a down and an up on pointer 0 at the same screen point.
     */
    static void tap(int x, int y) {
        Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
    }

    /**
     * The drag moves only along x; y stays the same from touch-down to touch-up.
     */
    static void drag(int pointer, int x, int y, int toX) {
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown(x, y, pointer, 0);
        in.touchDragged(toX, y, pointer);
        in.touchUp(toX, y, pointer, 0);
    }

    /**
     * Each call takes the next started activity off the shadow's queue.
     */
    static String started() {
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawsSavedStateOnGradientWithMoonMarkersAndBattery() throws Exception {
        // Background type "1" with top and bottom colours gives a gradient.
        settings().putString("bgrndType", "1").putInt("intcolGradientTop", 0xFF112233)
                .putInt("intcolGradientBottom", 0xFF445566).commit();
        conf().edit().putInt("LWPclockmode", 3).putBoolean("b_alarm_on", true).putInt("alHour", 6).putInt("alMinute", 45)
                .putInt("i_cdTime_s", 600).putBoolean("b_SW_is_running", true)
                .putInt("currColorIdx", 3).putInt("colorP3", 0xFF808000).commit();
        // Here 45 of 50 is 90 %, and plugged value 2 is USB.
        battery(45, 50, 2 /* USB */);
        start();
        // Frames run for about 2.3 s of real time before anything is read.
        for (long end = System.currentTimeMillis() + 2300; System.currentTimeMillis() < end; ) FakeGL.frames(1);

        float[] v = ((Sprite) face("whiteSprite")).getVertices();
        // The top colour ends up in the sprite's C2 vertex colour and the bottom colour in C1.
        assertEquals(new Color(0x112233FF).toFloatBits(), v[SpriteBatch.C2], 0);
        assertEquals(new Color(0x445566FF).toFloatBits(), v[SpriteBatch.C1], 0);
        assertEquals("3 true 6:45 600 true", ClockWallpaper.clockMode + " " + ClockWallpaper.alarmOn + " " + ClockWallpaper.alarmHour + ":"
                + ClockWallpaper.alarmMinute + " " + ClockWallpaper.timerSeconds + " " + ClockWallpaper.stopwatchRunning);
        // With currColorIdx 3, colorP3 becomes the hour colour. Its ARGB value 0xFF808000 appears
        // as the RGBA Color 0x808000FF.
        assertEquals(new Color(0x808000FF), ClockWallpaper.hourColor);
        Calendar now = Calendar.getInstance();
        // The lapTimes field holds the moon days of the current month.
        assertArrayEquals(ClockGame.computeMoonDays(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), (int[]) face("lapTimes"));
        assertEquals("90.0 true", ClockWallpaper.batteryPercent + " " + ClockWallpaper.batteryCharging);
        // A reading with scale 0 keeps the 90 % and only clears charging, because the plug value
        // is 0.
        battery(30, 0, 0);
        assertEquals("90.0 false", ClockWallpaper.batteryPercent + " " + ClockWallpaper.batteryCharging);
    }

    @Test
    public void centreTapOpensButtonsForModesAppSettingsAndDragPinchIsSaved() {
        conf().edit().putInt("LWPclockmode", 4).commit();
        start();
        // Starting from mode 4, the step-up button wraps to 0 and the step-down button wraps back
        // to 4.
        tap(240, 400);
        tap(50, 264);
        assertEquals(0, ClockWallpaper.clockMode);
        tap(50, 530);
        assertEquals(4, ClockWallpaper.clockMode);
        // Two edit buttons open the app itself and the wallpaper settings, in that order.
        tap(240, 578);
        assertEquals(AndroidLauncher.class.getName(), started());
        tap(342, 578);
        assertEquals(LiveWallpaperSettings.class.getName(), started());
        // A 60-pixel horizontal drag of one finger is saved as a dX of 30.
        drag(0, 392, 248, 452);
        Gdx.input.getInputProcessor().touchDown(100, 400, 0, 0);
        // Pointer 0 stays down at (100, 400) while pointer 1 moves from 300 to 500, which widens
        // the gap from 200 to 400 pixels; the saved size factor ends at 1.24.
        drag(1, 300, 400, 500);
        assertEquals(30f, conf().getFloat("dX", 0), 0.01f);
        assertEquals(1.24f, conf().getFloat("szFactMain", 0), 0.01f);
    }

    @Test
    public void editButtonsNeedEditModeWhichThePreviewLocks() {
        // The preview flag is static, so the finally block clears it even when start() fails.
        ShadowWallpaperEngine.preview = true;
        try {
            start();
            tap(240, 400);
            tap(50, 264);
            tap(240, 578);
        } finally {
            ShadowWallpaperEngine.preview = false;
        }
        // In preview the edit buttons never act: the mode keeps its default of 0, and no activity
        // starts.
        assertEquals(0, ClockWallpaper.clockMode);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void moonDaysOfKnownMonthsWithOneOrTwoNewAndFullMoons() {
        // Months are 0-based, and the array holds two new-moon days and then two full-moon days,
        // each 0-based, with -1 where a month has only one. For example, January 2000's new moon
        // on the 6th appears as 5.
        assertArrayEquals(new int[] {5, -1, 20, -1}, ClockGame.computeMoonDays(2000, 0));
        // January 2018 has two full moons, on days 1 and 30.
        assertArrayEquals(new int[] {16, -1, 1, 30}, ClockGame.computeMoonDays(2018, 0));
        // March 2014 has two new moons, on days 0 and 29.
        assertArrayEquals(new int[] {0, 29, 15, -1}, ClockGame.computeMoonDays(2014, 2));
    }

    @Test
    public void moonDaysAreTheLocalDaysOfThePhasesFarFromUtc() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // In Tokyo a phase near midnight UTC falls on the next local day, so December 2024's
            // second new moon is day 30.
            assertEquals(30, ClockGame.computeMoonDays(2024, 11)[1]);
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertArrayEquals(new int[] {7, -1, 22, -1}, ClockGame.computeMoonDays(2026, 11));
        } finally {
            // Restoring the zone keeps later tests on the JVM's own default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void gradientChosenWhilePausedShowsAfterResumeAndFitsATurn() throws Exception {
        start();
        // what the wallpaper's GL thread calls when it hides and shows again
        ApplicationListener wallpaper = Gdx.app.getApplicationListener();
        // The gradient is chosen while the wallpaper is paused, through the settings activity.
        wallpaper.pause();
        Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        settings().putInt("intcolGradientTop", 0xFF112233).putInt("intcolGradientBottom", 0xFF445566).putString("bgrndType", "1").commit();
        ShadowLooper.idleMainLooper();
        // It must show after the resume and one frame.
        wallpaper.resume();
        FakeGL.frames(1);
        Sprite gradient = (Sprite) face("whiteSprite");
        // On the 480x800 surface the gradient measures 480x960.
        assertEquals(480, gradient.getWidth(), 0.01);
        assertEquals(960, gradient.getHeight(), 0.01);
        assertEquals(new Color(0x112233FF).toFloatBits(), gradient.getVertices()[SpriteBatch.C2], 0);
        ((AndroidGraphics) Gdx.graphics).onSurfaceChanged(FakeGL.gl10(), 800, 480);
        FakeGL.frames(1);
        // After a turn to 800x480 the same sprite is resized to 758x546.
        assertEquals(758, gradient.getWidth(), 0.01);
        assertEquals(546, gradient.getHeight(), 0.01);
    }

    @Test
    public void aTurnReleasesTheStageThatMeasuredTheOldSize() {
        start();
        // A snapshot of the managed meshes taken before turning the surface and turning it back.
        String meshes = Mesh.getManagedStatus();
        ((AndroidGraphics) Gdx.graphics).onSurfaceChanged(FakeGL.gl10(), 800, 480);
        ((AndroidGraphics) Gdx.graphics).onSurfaceChanged(FakeGL.gl10(), 480, 800);
        FakeGL.frames(1);
        // An equal status means the stage built for the old size released its meshes.
        assertEquals(meshes, Mesh.getManagedStatus());
    }
}
