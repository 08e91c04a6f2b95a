/*
 * Drives the image picker end to end in Robolectric. The test grants read permission, starts the
 * picker from a bare host activity and captures the gallery intent it launches. It then feeds
 * results back through onActivityResult and reads whatever the listener stored in picked. A
 * readable image should come back as a new file in the same format, scaled to fit the maximum
 * size, with the source left in place. An unreadable stream should hand the listener null.
 */
package c.imagepicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    final Application app = RuntimeEnvironment.getApplication();
    String picked;

    @Test
    public void galleryPickGivesTheImageScaledToFitInItsFormatOrNoneWhenUnreadable() throws Exception {
        // Granted first, so the started activity captured after startPicker is the gallery pick
        // itself.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePicker picker = new ImagePicker(host);
        picker.setListener(new ImagePicker.PickerListener() {
            public void onCancel() { picked = "cancelled"; }
            // The listener writes into the shared picked field, so later asserts see only the most
            // recent callback.
            public void onPicked(String path) { picked = path; }
        });
        picker.setMaxSize(1920, 1920);
        picker.startPicker(host);
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("image/jpeg", pick.intent.getType());
        File source = new File(app.getCacheDir(), "camera.png");
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "png", source);
        picker.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        assertTrue(picked.endsWith(".png"));
        BufferedImage out = ImageIO.read(new File(picked));
        // Fitting 4000x3000 into 1920x1920 takes the smaller factor, 1920 / 4000 = 0.48, which
        // gives 1920 x 1440.
        assertEquals("1920x1440", out.getWidth() + "x" + out.getHeight());
        assertTrue(source.exists());

        Uri unreadable = Uri.parse("content://media/2");
        // Every read throws, so decoding this content URI fails.
        shadowOf(app.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            public int read() throws IOException { throw new IOException(); }
        });
        picker.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(unreadable));
        // Null proves the listener was called with null: a stale path or "cancelled" would both
        // fail here.
        assertNull(picked);
    }
}
