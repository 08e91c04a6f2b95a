/*
 * Opens the system content picker for a JPEG image and turns the returned Uri into a file path. On
 * API 16 and later it first checks read-storage permission. If the permission is missing, it keeps
 * the activity in a weak reference, requests permission with code 17, and launches again from
 * onRequestPermissionsResult once the permission is granted. Results come back through
 * onActivityResult with code 1793 and reach the listener as a path or a denial.
 */
package c.imagepicker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

class GalleryPicker {
    /**
     * Weak so that a pending permission request does not keep the activity alive; a cleared
     * reference is treated as a denial.
     */
    private WeakReference activityRef;
    private Context context;
    private GalleryListener listener;

    public GalleryPicker(Context context) {
        this.context = context;
    }

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    public void pick(Activity activity) {
        // Below API 16 the permission check is skipped and the picker launches at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            final int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                activityRef = new WeakReference(activity);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 17);
            } else {
                launchPicker(activity);
            }
        } else {
            launchPicker(activity);
        }
    }

    private void launchPicker(Activity activity) {
        // Request code 1793 must match onActivityResult, and all three launch paths use it.
        activity.startActivityForResult(createPickIntent(), 1793);
    }

    /**
     * 针对 App Fragment
     */
    private void launchFromAppFragment(final Fragment fragment) {
        fragment.startActivityForResult(createPickIntent(), 1793);
    }

    /**
     * 针对 Native Fragment
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void launchFromNativeFragment(final android.app.Fragment fragment) {
        fragment.startActivityForResult(createPickIntent(), 1793);
    }

    private Intent createPickIntent() {
        // GET_CONTENT with CATEGORY_OPENABLE limits choices to content that can be opened as a
        // stream, and the type narrows it to JPEG.
        final Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.setType("image/jpeg");
        return photoPickerIntent;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A non-OK result returns before the request code is checked, so a cancelled pick gives no
        // callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1793) { //Image got from Gallery
            final Uri pickedUri = data.getData();
            // Whatever UriUtils.getPath returns is passed on unchanged, and
            // ImagePicker.processFile treats a null or missing path as a failed pick.
            final String imgPath = UriUtils.getPath(context, pickedUri);
            if (listener != null) {
                listener.onPicked(imgPath);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final WeakReference ref = this.activityRef;
                if (ref != null) {
                    final Object mayActivity = ref.get();
                    if (mayActivity != null) {
                        // The platform Fragment is tested first, then the support Fragment, then
                        // Activity, and the first match decides how the picker is launched.
                        if (mayActivity instanceof android.app.Fragment) {
                            launchFromNativeFragment((android.app.Fragment) mayActivity);
                            return;
                        } else if (mayActivity instanceof Fragment) {
                            launchFromAppFragment((Fragment) mayActivity);
                            return;
                        } else if (mayActivity instanceof Activity) {
                            launchPicker((Activity) mayActivity);
                            return;
                        }
                    }
                }
            }
            // Reached when the grant array is empty, the first result is not granted, the
            // reference is unset or cleared, or the object matches none of the types.
            listener.onDenied();
        }
    }

    public interface GalleryListener {
        void onPicked(String imgPath);

        void onDenied();
    }
}
