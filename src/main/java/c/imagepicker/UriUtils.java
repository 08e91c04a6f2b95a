package c.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class UriUtils {

    /**
     * file: URIs give their own path; content: URIs are copied into a new image file, whose path
     * is returned. Null when the image can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // The picker offers only JPEG images, hence the extension.
        final File dst = ImageFileUtils.createImageFile(context, ".jpg");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                return null;
            }
            os = new BufferedOutputStream(new FileOutputStream(dst, false));
            final byte[] bytes = new byte[1024];
            int count;
            while ((count = is.read(bytes)) != -1) {
                os.write(bytes, 0, count);
            }
            os.close();
            os = null;
            return dst.getPath();
        } catch (IOException ex) {
            dst.delete();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
