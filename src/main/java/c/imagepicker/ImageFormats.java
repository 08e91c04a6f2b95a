/*
 * Maps file names to bitmap compression formats and formats back to file extensions, with JPEG as
 * the default for anything unrecognised.
 */
package c.imagepicker;

import android.graphics.Bitmap;
import android.os.Build;

public class ImageFormats {

    public static Bitmap.CompressFormat getCompressFormat(final String input) {
        final int extPos = input.lastIndexOf(".");
        // -1 means there is no dot and 0 means a leading dot, as in ".png"; both are treated as
        // JPEG.
        if (extPos <= 0) {
            return Bitmap.CompressFormat.JPEG;
        }

        // Everything after the last dot counts, so "a.b/file" gives "b/file" and falls through to
        // JPEG.
        final String ext = input.substring(extPos + 1);
        if (ext.equalsIgnoreCase("jpg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (ext.equalsIgnoreCase("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (ext.equalsIgnoreCase("png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && ext.equalsIgnoreCase("webp")) {
            return Bitmap.CompressFormat.WEBP;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    public static String getFileExtension(Bitmap.CompressFormat format) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && format == Bitmap.CompressFormat.WEBP) {
            return ".webp";
        }
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        return ".jpg";
    }
}
