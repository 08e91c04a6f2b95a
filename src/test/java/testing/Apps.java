package testing;

import app.clock.ClockGame;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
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

    /** A finger down and up at a screen point, as the device reports it, then a frame. */
    public static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    public static void touch(int action, float x, float y) {
        View view = ((AndroidGraphics) Gdx.graphics).getView();
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A pressed key hides for a moment (ShowAlarmKeyTask, ShowCountdownKeyTask). */
    public static void waitForKeys() {
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** n more frames, then the main looper's posted work. */
    public static void frames(int n) {
        FakeGL.frames(n);
        ShadowLooper.idleMainLooper();
    }
}
