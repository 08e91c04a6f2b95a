/*
 * Tracks the file a camera capture writes to and reports its path when the capture result arrives.
 * The path survives activity recreation through saveState and restoreState, and onActivityResult
 * hands it to the listener.
 */
package c.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

class CameraCapture {
    private File outputFile;
    private CaptureListener listener;

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    public void saveState(Bundle outState) {
        if (outputFile != null) {
            // Nothing is written when no output file is set, so restoreState then leaves the field
            // as it is.
            outState.putString("key_out_put_file", outputFile.getPath());
        }
    }

    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            String outPath = savedState.getString("key_out_put_file");
            if (!TextUtils.isEmpty(outPath)) {
                outputFile = new File(outPath);
            }
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1794 with RESULT_OK is handled, and other results produce no callback.
        if (requestCode == 1794) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing file is reported to the listener as a null path rather than skipped.
                if ((outputFile == null) || !outputFile.exists()) {//防呆
                    if (listener != null) {
                        listener.onCaptured(null);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onCaptured(outputFile.getPath());
                }
            }
        }
    }

    public interface CaptureListener {
        void onCaptured(String imgPath);
    }
}
