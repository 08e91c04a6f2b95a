package standin;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device's toast view: a device gives an app with targetSdk 28 a makeText toast
 * with a view holding android.R.id.message; Robolectric gives none.
 */
@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast t = ShadowToast.makeText(context, text, duration);
        TextView v = new TextView(context);
        v.setId(android.R.id.message);
        v.setText(text);
        t.setView(v);
        return t;
    }
}
