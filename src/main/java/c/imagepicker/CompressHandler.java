/*
 * Receives the compressed image path and passes it to the picker's listener; when no listener is
 * set, it only logs the path.
 */
package c.imagepicker;

class CompressHandler implements ImageCompressor.CompressListener {
    final ImagePicker picker;

    CompressHandler(ImagePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onCompressed(String imgPath) {
        Logger.log(ImagePicker.TAG, "compress image output: " + imgPath);
        if (picker.listener != null) {
            picker.listener.onPicked(imgPath);
        }
    }
}
