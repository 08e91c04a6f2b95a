/*
 * Provides file helpers for the picker: copying one file to another, finding and preparing a cache
 * directory for images, and naming new image files there. The directory comes from the external
 * cache root, with a fallback path under the external storage root when the app has no external
 * cache directory.
 */
package c.imagepicker;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {

    public static boolean copyFile(File src, File dst) {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        boolean copied = false;
        try {
            is = new BufferedInputStream(new FileInputStream(src));
            // The destination is opened without append, so an existing file is overwritten.
            os = new BufferedOutputStream(new FileOutputStream(dst, false));

            // Copies in 1024-byte chunks until read returns -1, so an empty source gives an empty
            // destination.
            final byte[] bytes = new byte[1024];
            int count;
            while ((count = is.read(bytes)) != -1) {
                os.write(bytes, 0, count);
            }

            copied = true;
        } catch (IOException ex) {
            //ignore
        } finally {
            // On failure both streams are closed here; on success they are closed below so that a
            // close error can change the result.
            if (!copied) {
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
        if (!copied) {
            return false;
        }
        try {
            is.close();
            os.close();
            return true;
        } catch (IOException ex) {
            // a failed close may leave the copy incomplete
            return false;
        }
    }

    public static File getImageDir(Context context) {
        final File cacheRoot = getCacheRoot(context);
        if (cacheRoot != null) {
            final String capturePath = cacheRoot.getPath() + "/image/image_selector";
            File dir = new File(capturePath);
            // A plain file sitting on the directory path is removed so that mkdirs can create the
            // folder there.
            if (dir.exists() && dir.isFile()) {
                dir.delete();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The directory is returned whether or not mkdirs succeeded.
            return dir;
        }
        //SD卡不可用
        return new File("/Android/data/" + context.getPackageName() + "/cache" + "/image");
    }

    public static File createImageFile(Context context, String ext) {
        // Two calls in the same millisecond with the same extension give the same file name.
        final String imgName = "img_" + System.currentTimeMillis(); //默认不使用原文件名
        return buildFile(context, imgName, ext);
    }

    private static File buildFile(Context context, String imgName, String ext) {
        final File imageDir = ImageFileUtils.getImageDir(context);
        // For example, ext ".jpg" gives <image dir>/img_<millis>.jpg, so ext must include its dot.
        final String filePath = imageDir.getPath() + File.separator + imgName + ext;
        return new File(filePath);
    }

    public static File getCacheRoot(Context context) {
        File cacheRoot = context.getExternalCacheDir();
        if (cacheRoot == null) {
            String cacheRootPath = "/Android/data/" + context.getPackageName() + "/cache";
            cacheRoot = new File(Environment.getExternalStorageDirectory().getPath() + cacheRootPath);
        }
        return cacheRoot;
    }
}
