/*
 * Tests the live wallpaper's settings screen. Each test saves preferences, starts the wallpaper
 * with start(), opens the screen with open(), and taps entries through its root adapter. Effects
 * are read from the ClockWallpaper and ClockGame statics and the saved preferences. Which
 * background entries appear depends on the background type. The image flow runs through a
 * permission request with code 17, the picker, scaling and saving the path. The face then loads
 * the saved image on its next frame.
 */
package com.privetro.cronosurf.android;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.*;
import static app.clock.ClockWallpaperTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.preference.*;
import android.widget.ListAdapter;
import app.clock.*;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import standin.FakeGL;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {
    static LiveWallpaperSettings open() {
        return Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
    }

    /** A tap on the entry, as the list hands it on. */
    static void click(LiveWallpaperSettings s, String key) {
        // Unlike the settings test's click, this taps every row whose key matches and ignores a
        // missing key. It idles afterwards so posted work runs.
        ListAdapter a = s.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (key.equals(((Preference) a.getItem(i)).getKey())) s.getPreferenceScreen().onItemClick(null, null, i, 0);
        }
        ShadowLooper.idleMainLooper();
    }

    static String backgroundEntries(LiveWallpaperSettings s) {
        String shown = "";
        // Returns the keys present, in this fixed order and separated by single spaces, or "" when
        // none is present.
        for (String k : "bgrndTypeLite intcolSingle intcolGradientTop intcolGradientBottom invertgradient bgimage".split(" ")) {
            if (s.findPreference(k) != null) shown += " " + k;
        }
        return shown.trim();
    }

    static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    static void gradientWallpaper() {
        // Type "1" with two distinct colours is saved before start(), so the wallpaper starts in
        // gradient mode with a detectable top and bottom.
        settings().putString("bgrndType", "1").putInt("intcolGradientTop", 0xFF112233)
                .putInt("intcolGradientBottom", 0xFF445566).commit();
        start();
    }

    @Test
    public void gradientShowsItsEntriesSwapIsSavedHelpOpens() {
        gradientWallpaper();
        LiveWallpaperSettings s = open();
        assertEquals("intcolGradientTop intcolGradientBottom invertgradient", backgroundEntries(s));
        click(s, "invertgradient");
        // Inverting swaps the colours: the face's top becomes the old bottom, 0xFF445566, and the
        // saved bottom becomes the old top, 0xFF112233.
        assertEquals(0xFF445566, ClockWallpaper.gradientTopArgb);
        assertEquals(0xFF112233, PreferenceManager.getDefaultSharedPreferences(s).getInt("intcolGradientBottom", 0));
        click(s, "WPHelp");
        assertEquals("Wallpaper help", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void resetAsksThenResetsSavedSizeAndPositionAndDisablesItself() {
        conf().edit().putFloat("dX", 30).putFloat("szFactMain", 1f).commit();
        start();
        LiveWallpaperSettings s = open();
        click(s, "resetsizepos");
        assertEquals("asks first", 30f, conf().getFloat("dX", 0), 0);
        AlertDialog confirm = dialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming sets dX to 0 and szFactMain to 0.62.
        assertEquals("0.0 0.62", conf().getFloat("dX", 1) + " " + conf().getFloat("szFactMain", 0));
        click(s, "resetsizepos");
        // A second tap shows no new dialog, and a freshly opened screen has the entry disabled.
        assertSame(confirm, dialog());
        assertFalse(open().findPreference("resetsizepos").isEnabled());
    }

    @Test
    public void photoAndSingleColourShowTheirEntriesSwitchesColourTypeReachTheFace() {
        // The statics are set so each click below flips them: touchToggle and followAppMode go to
        // false, and showDecorationButtons goes to true.
        ClockWallpaper.showBackground = ClockWallpaper.touchToggle = ClockGame.followAppMode = true;
        ClockWallpaper.showDecorationButtons = false;
        ClockWallpaper.backgroundType = 2;
        assertEquals("bgimage", backgroundEntries(open()));
        ClockWallpaper.backgroundType = 0;
        LiveWallpaperSettings s = open();
        assertEquals("intcolSingle", backgroundEntries(s));
        for (String k : new String[] {"interactivity", "decorationBtns", "modeslave"}) click(s, k);
        ((yuku.ambilwarna.widget.AmbilWarnaPreference) s.findPreference("intcolSingle")).forceSetValue(0xFF00FF00);
        assertFalse(ClockWallpaper.touchToggle || ClockGame.followAppMode);
        assertTrue(ClockWallpaper.showDecorationButtons);
        assertEquals(Color.GREEN, ClockWallpaper.backgroundColor);
        // The face picks up the background type from the saved preference while the screen stays
        // open.
        settings().putString("bgrndType", "1").commit();
        assertEquals(1, ClockWallpaper.backgroundType);
    }

    /** The photo wallpaper running, its settings open and the image entry tapped. */
    static LiveWallpaperSettings tapImageEntry(Uri picked) throws IOException {
        settings().putString("bgrndType", "2").commit();
        start();
        File png = new File(app().getCacheDir(), "photo.png");
        // 3000x1000 is wider than the 1920 limit. Its stream is registered for the picked URI, and
        // since read permission is not yet granted, the tap must request it.
        ImageIO.write(new BufferedImage(3000, 1000, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(app().getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        LiveWallpaperSettings s = open();
        click(s, "bgimage");
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        return s;
    }

    static void answer(LiveWallpaperSettings s, int grant) {
        // 17 is the permission request's code; the denial test sees it as the last request started
        // for a result.
        s.onRequestPermissionsResult(17, new String[] {READ_EXTERNAL_STORAGE}, new int[] {grant});
    }

    @Test
    public void pickedImageIsScaledToFitSavedAndLoadedByTheFace() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/7");
        LiveWallpaperSettings s = tapImageEntry(picked);
        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE);
        answer(s, PERMISSION_GRANTED);
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(s.isFinishing());
        assertEquals(ClockWallpaper.bgImagePath, conf().getString("bgImagePath", ""));
        // One frame lets the face load the saved image.
        FakeGL.frames(1);
        Sprite bg = (Sprite) face("bgSprite");
        assertEquals(1920, bg.getTexture().getWidth());
        // 3000x1000 scaled by 1920 / 3000 = 0.64 gives 1920x640, and filling an 800 px screen
        // needs 800 / 640 = 1.25.
        assertEquals("640 px high, filling the screen's 800", 1.25f, bg.getScaleY(), 0.001f);
    }

    @Test
    public void denialOrCancelLeavesTheBackgroundAsItWas() throws Exception {
        conf().edit().putString("bgImagePath", "/old.jpg").commit();
        LiveWallpaperSettings s = tapImageEntry(Uri.parse("content://media/8"));
        answer(s, PERMISSION_DENIED);
        // After a denial, the latest request started for a result is still the permission request,
        // and the screen stays open.
        assertEquals("no picker after the request", 17, shadowOf(s).getNextStartedActivityForResult().requestCode);
        assertFalse(s.isFinishing());

        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE);
        click(s, "bgimage");
        // A cancelled pick returns no data, so neither the saved path nor the face's path may
        // change.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("/old.jpg", conf().getString("bgImagePath", ""));
        assertEquals("/old.jpg", ClockWallpaper.bgImagePath);
    }
}
