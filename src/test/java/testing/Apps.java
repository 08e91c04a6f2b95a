package testing;

import app.clock.ClockGame;
import com.badlogic.gdx.Gdx;
import com.privetro.cronosurf.android.AndroidLauncher;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.FakeGL;

/** Starts the programs as Android does, through the GL stand-in. */
public final class Apps {
    private Apps() {}

    /** The phone app: AndroidLauncher set up, then ClockGame created and its first frames drawn. */
    public static ActivityController<AndroidLauncher> startPhone() {
        ActivityController<AndroidLauncher> c = Robolectric.buildActivity(AndroidLauncher.class).setup();
        FakeGL.run(480, 800, 2);
        ShadowLooper.idleMainLooper();
        return c;
    }

    public static ClockGame game() {
        return (ClockGame) Gdx.app.getApplicationListener();
    }

    /** n more frames, then the main looper's posted work. */
    public static void frames(int n) {
        FakeGL.frames(n);
        ShadowLooper.idleMainLooper();
    }
}
