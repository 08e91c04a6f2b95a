// Stand-in for androidx.core's notification builder (NotificationCompat.Builder) under the
// one-letter names this project calls, built on android.app.Notification.Builder.
package androidx.core.app.f;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

@SuppressWarnings("deprecation")
public class c_2 {
    private final Notification.Builder builder;

    /** A builder for a notification on the given channel (channels exist from API 26). */
    public c_2(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
    }

    /** Title. */
    public c_2 c(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public c_2 b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public c_2 b(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Content intent. */
    public c_2 a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Ongoing. */
    public c_2 c(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** Auto-cancel. */
    public c_2 a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.build();
    }
}
