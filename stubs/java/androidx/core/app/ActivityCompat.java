// Stand-in for androidx.core's ActivityCompat: only the member this project calls.
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public final class ActivityCompat {
    private ActivityCompat() {
    }

    /**
     * Asks for the permissions through the framework (API 23+). Before API 23 permissions are
     * granted at install time, so there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
