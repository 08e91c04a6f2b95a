/*
 * Receives camera capture paths, logs them, and sends them to the picker for processing with
 * deletion turned on.
 */
package c.imagepicker;

class CameraHandler implements CameraCapture.CaptureListener {
    final ImagePicker picker;

    CameraHandler(ImagePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onCaptured(String imgPath) {
        Logger.log(ImagePicker.TAG, "select image from camera: " + imgPath);
        picker.processFile(imgPath, true);
    }
}
