// Stand-in for androidx.core's ContextCompat: only the member this project calls.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class ContextCompat {
    private ContextCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
