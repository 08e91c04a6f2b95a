/*
 * Bridges gallery events to the picker: a picked path goes on to processing without deletion, and
 * a permission denial becomes a cancel callback.
 */
package c.imagepicker;

class GalleryHandler implements GalleryPicker.GalleryListener {
    final ImagePicker picker;

    GalleryHandler(ImagePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onPicked(String imgPath) {
        Logger.log(ImagePicker.TAG, "select image from sdcard: " + imgPath);
        picker.processFile(imgPath, false);
    }

    @Override
    public void onDenied() {
        picker.notifyCancel();
    }
}
