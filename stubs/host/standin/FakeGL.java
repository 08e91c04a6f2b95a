package standin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the host's GL thread: no GL surface exists under Robolectric, so frames are driven
 * by hand through libGDX's own renderer callbacks.
 */
public final class FakeGL {
    private FakeGL() {}

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glGetString")) return ((Integer) a[0]) == GL10.GL_VERSION ? "OpenGL ES 2.0" : "fake";
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : null;
        });
    }

    /** Surface created and changed (create() and resize()), then the given number of frames. */
    public static void run(int w, int h, int frames) {
        AndroidGraphics g = (AndroidGraphics) Gdx.graphics;
        GL10 gl = gl10();
        g.onSurfaceCreated(gl, null);
        g.onSurfaceChanged(gl, w, h);
        frames(frames);
    }

    public static void frames(int frames) {
        GL10 gl = gl10();
        for (int i = 0; i < frames; i++) ((AndroidGraphics) Gdx.graphics).onDrawFrame(gl);
    }

    /** Runs a lifecycle call (pause, destroy) that waits for the GL thread, while frames go on. */
    public static void withGlThread(Runnable lifecycleCall) {
        AndroidGraphics g = (AndroidGraphics) Gdx.graphics;
        GL10 gl = gl10();
        AtomicBoolean done = new AtomicBoolean();
        Thread t = new Thread(() -> {
            while (!done.get()) {
                g.onDrawFrame(gl);
                try { Thread.sleep(1); } catch (InterruptedException e) { return; }
            }
        }, "fake-gl-thread");
        t.start();
        try {
            lifecycleCall.run();
        } finally {
            done.set(true);
            try { t.join(); } catch (InterruptedException ignored) { }
        }
    }
}
