/*
 * Starts the live wallpaper service and its engine and takes the surface through creation and a
 * 480 x 800 RGBA_8888 change. It then draws frames for three seconds of wall time. Last, it prints
 * the face mode, background, alarm, countdown, stopwatch, battery, moon days and layout held in
 * ClockWallpaper's static fields.
 */
package app.clock;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import com.privetro.cronosurf.android.LiveWallpaperAndroid;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.FakeGL;

/** Starts the live wallpaper (LiveWallpaperAndroid with WallpaperGame and ClockWallpaper) and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
    @Test
    public void start() {
        LiveWallpaperAndroid service = Robolectric.buildService(LiveWallpaperAndroid.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Follows the order Android uses: engine created, then surface created, then surface size
        // set.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        FakeGL.run(480, 800, 1);
        // Unlike the phone starter, this loop never idles the main looper, so work posted to it
        // does not run.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) FakeGL.frames(1);
        Calendar now = Calendar.getInstance();
        System.out.println("face mode: " + StartPhoneApp.MODES[ClockWallpaper.clockMode]
                + ", background " + new String[] {"single colour", "gradient", "photo"}[ClockWallpaper.backgroundType]
                + String.format(" #%08X", ClockWallpaper.backgroundArgb));
        System.out.println("alarm: " + (ClockWallpaper.alarmOn ? ClockWallpaper.alarmHour + ":" + ClockWallpaper.alarmMinute : "off")
                + ", countdown " + ClockWallpaper.timerSeconds + " s" + (ClockWallpaper.timerRunning ? " running" : "")
                + ", stopwatch " + (ClockWallpaper.stopwatchRunning ? "running" : "stopped"));
        System.out.println("battery: " + ClockWallpaper.batteryPercent + "%" + (ClockWallpaper.batteryCharging ? " charging" : ""));
        System.out.println("moon markers this month (new, new, full, full): " + Arrays.toString(
                ClockGame.computeMoonDays(now.get(Calendar.YEAR), now.get(Calendar.MONTH))));
        System.out.println("scale " + ClockWallpaper.scale + ", offset " + ClockWallpaper.offsetX + "," + ClockWallpaper.offsetY
                + ", interactive " + ClockWallpaper.touchToggle);
    }
}
