/*
 * Sends debug messages to the Android log under the given tag.
 */
package c.imagepicker;

import android.util.Log;

class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
