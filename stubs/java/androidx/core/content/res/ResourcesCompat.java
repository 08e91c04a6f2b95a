// Stand-in for androidx.core's ResourcesCompat: only the member this project calls.
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    /** The drawable with this id, themed where the platform supports themes (API 21+). */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(id, theme);
        }
        return res.getDrawable(id);
    }
}
