/*
 * Wires a gallery picker, a camera capture and a compressor into one flow: startPicker opens the
 * gallery, and the host activity must forward its activity results, permission results and saved
 * state here. A chosen file is checked and compressed, and the compressed path goes to the
 * PickerListener. Denials become onCancel.
 */
package c.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class ImagePicker {
    static final String TAG = "k";
    /**
     * Package-private so the handler classes can read it; it may be null, and each use of it
     * checks for null first.
     */
    PickerListener listener;
    private GalleryPicker galleryPicker;
    private CameraCapture cameraCapture;
    private ImageCompressor compressor;

    public ImagePicker(Context context) {
        galleryPicker = new GalleryPicker(context);
        galleryPicker.setListener(new GalleryHandler(this));
        cameraCapture = new CameraCapture();
        cameraCapture.setListener(new CameraHandler(this));
        compressor = new ImageCompressor(context);
        compressor.setListener(new CompressHandler(this));
    }

    final void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        compressor.setMaxSize(maxWidth, maxHeight);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both components see every result, and each filters by its own request code: 1793 for the
        // gallery and 1794 for the camera.
        galleryPicker.onActivityResult(requestCode, resultCode, data);
        cameraCapture.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        galleryPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void restoreState(Bundle savedState) {
        cameraCapture.restoreState(savedState);
    }

    public void saveState(Bundle outState) {
        cameraCapture.saveState(outState);
    }

    /**
     * 开启授权选择
     */
    public void startPicker(Activity activity) {
        galleryPicker.pick(activity);
    }

    void processFile(String imgPath, boolean needDelete) {
        if (imgPath != null && new File(imgPath).exists()) {
            // needDelete is true for camera captures and false for gallery picks, and it is passed
            // on to the compressor.
            compressor.compress(imgPath, needDelete);
        } else if (listener != null) {//防呆
            listener.onPicked(null);
        }
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public interface PickerListener {
        void onCancel();

        void onPicked(String outfilepath);//传递结果
    }
}
