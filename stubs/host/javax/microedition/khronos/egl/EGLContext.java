package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the host's EGL (test class path only, ahead of android-all's class): the JVM has no
 * EGL, so getEGL() hands out an EGL10 that reports one config, EGL_SUCCESS as the last error and no
 * display, so that libGDX sets up and the GL thread of a live wallpaper stops at once.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, m, args) -> {
                switch (m.getName()) {
                    case "eglChooseConfig": if (args[4] != null) ((int[]) args[4])[0] = 1; return true;
                    case "eglGetError": return EGL10.EGL_SUCCESS;
                    case "eglGetDisplay": return EGL10.EGL_NO_DISPLAY;
                }
                Class<?> r = m.getReturnType();
                return r == boolean.class ? (Object) true : r == int.class ? (Object) 0 : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
