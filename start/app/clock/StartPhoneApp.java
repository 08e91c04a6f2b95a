/*
 * Boots the phone app under Robolectric and draws frames for three seconds of wall time, running
 * posted work after each frame. It then prints the clock mode, tint, alarm and countdown labels
 * and keys, weather and the saved preferences. Nothing is asserted; the run only prints.
 */
package app.clock;

import android.view.ViewGroup;
import com.badlogic.gdx.Gdx;
import com.privetro.cronosurf.android.AndroidLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import standin.FakeGL;

/** Starts the phone app (AndroidLauncher hosting ClockGame) under Robolectric and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPhoneApp {
    /**
     * Looked up by ClockWallpaper.clockMode, which must lie between 0 and 4.
     */
    static final String[] MODES = {"local time", "stopwatch", "countdown", "alarm", "world time"};

    @Test
    public void start() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // The first child of the content view holds the app's views, and its child count is
        // printed before and after the frames.
        ViewGroup root = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("views before the first frame: " + root.getChildCount() + " (face and logo)");
        FakeGL.run(480, 800, 1);
        // This loop is timed by the wall clock, so the number of frames drawn depends on machine
        // speed.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            FakeGL.frames(1);
            ShadowLooper.idleMainLooper();
        }
        ClockGame game = (ClockGame) Gdx.app.getApplicationListener();
        System.out.println("views after frames: " + root.getChildCount() + " (the logo is gone)");
        System.out.println("face mode: " + MODES[ClockWallpaper.clockMode] + ", tint slot " + ClockGame.colorIndex
                + String.format(" #%08X", ClockGame.activeColors[ClockGame.colorIndex]));
        StringBuilder keys = new StringBuilder();
        for (com.badlogic.gdx.scenes.scene2d.ui.TextButton b : game.alarmKeys) keys.append('[').append(b.getText()).append("] ");
        System.out.println("alarm: " + ClockGame.hourLabel.getText() + "   keys " + keys);
        keys.setLength(0);
        for (com.badlogic.gdx.scenes.scene2d.ui.TextButton b : game.countdownKeys) keys.append('[').append(b.getText()).append("] ");
        System.out.println("countdown: " + ClockGame.durationLabel.getText() + "   keys " + keys);
        System.out.println("weather: '" + game.weatherLabel.getText() + "' (mode " + ClockGame.weatherMode + ", city '" + ClockGame.weatherCities[0] + "')");
        // A TreeMap sorts the preference keys, so they print in a fixed order.
        System.out.println("saved in cronosurf-conf: " + new java.util.TreeMap<>(launcher.getSharedPreferences("cronosurf-conf", 0).getAll()));
    }
}
