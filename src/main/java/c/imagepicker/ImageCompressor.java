package c.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scales an image down to fit within maxWidth x maxHeight and writes it to a new file in the
 * image dir. Runs on the caller's thread; the listener hears of the result before compress returns.
 */
class ImageCompressor {
    private Context context;
    private CompressListener listener;
    private int maxWidth;
    private int maxHeight;

    public ImageCompressor(Context context) {
        this.context = context;
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the largest size of the output image.
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Reports the new path, or null when the image can't be decoded or written.
     */
    public void compress(String path, boolean needDelete) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The largest power of two that still leaves the image at least maxWidth x maxHeight.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        String outPath = null;
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            if (width > maxWidth || height > maxHeight) {
                // One factor for both sides keeps the aspect ratio.
                final float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
                final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
                bitmap.recycle();
                bitmap = scaled;
            }
            final Bitmap.CompressFormat format = ImageFormats.getCompressFormat(path);
            final File outFile = ImageFileUtils.createImageFile(context, ImageFormats.getFileExtension(format));
            OutputStream os = null;
            try {
                os = new BufferedOutputStream(new FileOutputStream(outFile, false));
                bitmap.compress(format, 90, os);
                os.close();
                os = null;
                outPath = outFile.getPath();
            } catch (IOException ex) {
                //ignore
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            bitmap.recycle();
        }
        if (needDelete && outPath != null) {
            new File(path).delete();
        }
        if (listener != null) {
            listener.onCompressed(outPath);
        }
    }

    public interface CompressListener {
        void onCompressed(String imgPath);
    }
}
