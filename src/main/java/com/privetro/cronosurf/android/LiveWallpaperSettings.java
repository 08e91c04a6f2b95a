/*
 * Preference screen for the live wallpaper. Each stored change is copied straight into the static
 * fields of ClockWallpaper and ClockGame through onSharedPreferenceChanged, so a running wallpaper
 * picks it up without a restart. The background category is pruned in place to the rows that fit
 * the current background type. Because rows are only ever removed, changing the type recreates the
 * activity. Permission and activity results are forwarded to an ImagePicker delegate, which is
 * created on demand when a result arrives.
 */
package com.privetro.cronosurf.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.badlogic.gdx.graphics.Color;
import com.privetro.cronosurf.pro.R;

import java.io.File;

import app.clock.ClockGame;
import app.clock.ClockWallpaper;
import c.imagepicker.ImagePicker;

/* Wallpaper settings holder activity */
public class LiveWallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Chosen when the activity is constructed; it names the preference that holds the background
     * type in this build mode.
     */
    String backgroundTypeKey = ClockWallpaper.showBackground ? "bgrndType" : "bgrndTypeLite";

    /**
     * Only removes rows and never adds them back. Type 0 keeps just the single colour. Type 1
     * keeps the two gradient colours and the invert row. Type 2 keeps just the image. Any other
     * value removes nothing. Each removal is guarded because an earlier call may already have
     * removed that row.
     */
    void updateBackgroundPreferences() {
        PreferenceCategory catBg = (PreferenceCategory)findPreference("catbgnd");
        switch (ClockWallpaper.backgroundType) {
            case 0:
                if(findPreference("intcolGradientTop") != null)
                    catBg.removePreference(findPreference("intcolGradientTop"));
                if(findPreference("intcolGradientBottom") != null)
                    catBg.removePreference(findPreference("intcolGradientBottom"));
                if(findPreference("invertgradient") != null)
                    catBg.removePreference(findPreference("invertgradient"));
                if(findPreference("bgimage") != null)
                    catBg.removePreference(findPreference("bgimage"));
                break;
            case 1:
                if(findPreference("intcolSingle") != null)
                    catBg.removePreference(findPreference("intcolSingle"));
                if(findPreference("bgimage") != null)
                    catBg.removePreference(findPreference("bgimage"));
                break;
            case 2:
                if(findPreference("intcolSingle") != null)
                    catBg.removePreference(findPreference("intcolSingle"));
                if(findPreference("intcolGradientTop") != null)
                    catBg.removePreference(findPreference("intcolGradientTop"));
                if(findPreference("intcolGradientBottom") != null)
                    catBg.removePreference(findPreference("intcolGradientBottom"));
                if(findPreference("invertgradient") != null)
                    catBg.removePreference(findPreference("invertgradient"));
                break;
        }

        /* Enable reset only when position/scale differ from default. */
        Preference resetSizePos = getPreferenceScreen().findPreference("resetsizepos");
        // The comparison is exact, so any offset other than zero, for example 0.001, enables
        // reset.
        resetSizePos.setEnabled(ClockWallpaper.offsetX != 0.f || ClockWallpaper.offsetY != 0.f || ClockWallpaper.scale != ClockWallpaper.defaultScale);
        // Making the row unselectable as well means a disabled row also ignores taps.
        resetSizePos.setSelectable(ClockWallpaper.offsetX != 0.f || ClockWallpaper.offsetY != 0.f || ClockWallpaper.scale != ClockWallpaper.defaultScale);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.livewallpaper_settings);
        // This registration is undone in onDestroy, so the listener lives exactly as long as the
        // activity.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Preference b;
        // Each looked-up key must exist in the XML resource, or setting the listener throws
        // NullPointerException.
        b = findPreference("invertgradient");
        b.setOnPreferenceClickListener(new GradientSwapClickListener(this));
        b = findPreference("resetsizepos");
        b.setOnPreferenceClickListener(new ResetClickListener(this));
        b = findPreference("WPHelp");
        b.setOnPreferenceClickListener(new HelpClickListener(this));
        // The image row gets a click handler only when backgrounds are enabled.
        if(ClockWallpaper.showBackground) {
            b = findPreference("bgimage");
            b.setOnPreferenceClickListener(new ImagePickClickListener(this));
        }
        PreferenceCategory catBg = (PreferenceCategory)findPreference("catbgnd");

        // Removes the type selector that backgroundTypeKey does not use, so just one selector
        // stays visible.
        if (ClockWallpaper.showBackground) {
            if(findPreference("bgrndTypeLite") != null)
                catBg.removePreference(findPreference("bgrndTypeLite"));
        } else {
            if(findPreference("bgrndType") != null)
                catBg.removePreference(findPreference("bgrndType"));
        }
        // Pruning runs after the selector cleanup, using the type already stored in
        // ClockWallpaper.
        updateBackgroundPreferences();
    }

    @Override protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    // Delegate that will handle interfacing ImagePicker to Activity
    ImagePicker delegate;

    // Implement onRequestPermissionsResult to handle request permission results
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Notify delegate only if delegate is available (has been initialized)
        if (delegate != null) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Files left in the picker's cache folder from earlier picks are deleted before the new
        // result is handled.
        File imageDirectory = new File(getExternalCacheDir() + "/image/image_selector");
        if (imageDirectory.isDirectory()) {
            String[] files = imageDirectory.list();
            for(String file : files) {
                new File(imageDirectory, file).delete();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The screen was made again while the picker was open, so the result gets a new delegate.
        if (delegate == null) {
            delegate = new ImagePicker(this);
            delegate.setListener(new ImageSelectListener(new ImagePickClickListener(this)));
            // Picked images are capped at 1920 by 1920.
            delegate.setMaxSize(1920, 1920);
        }
        try {
            // Any exception here is printed and ignored.
            this.delegate.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved and restored only through a delegate that already exists.
        if (delegate != null) delegate.saveState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        if (delegate != null) delegate.restoreState(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keys not listed here are ignored.
        switch(key) {
            case "modeslave":
                ClockGame.followAppMode = prefs.getBoolean(key, true);
                break;

            case "interactivity":
                ClockWallpaper.touchToggle = prefs.getBoolean(key, true);
                break;
            case "intcolSingle":
                // Recomputes the colour object as well, so the int and the Color stay in step.
                ClockWallpaper.backgroundArgb = prefs.getInt(key, LiveWallpaperAndroid.defaultColor);
                Color.argb8888ToColor(ClockWallpaper.backgroundColor, ClockWallpaper.backgroundArgb);
                break;
            case "intcolGradientTop":
                ClockWallpaper.gradientTopArgb = prefs.getInt(key, LiveWallpaperAndroid.defaultColor);
                break;
            case "intcolGradientBottom":
                ClockWallpaper.gradientBottomArgb = prefs.getInt(key, LiveWallpaperAndroid.defaultGradientColor);
                break;
            case "bgrndType":
            case "bgrndTypeLite":
                // recreate() only schedules the rebuild, so the lines below still run here.
                // backgroundType is updated before the new instance prunes its list.
                recreate();
                // Reads backgroundTypeKey rather than key, so the value comes from whichever
                // selector this build mode uses; it falls back to "0" when absent.
                ClockWallpaper.backgroundType = Integer.valueOf(prefs.getString(backgroundTypeKey, "0"));
                updateBackgroundPreferences();
                break;
            case "decorationBtns":
                // A missing value defaults to true here.
                ClockWallpaper.showDecorationButtons = prefs.getBoolean(key, true);
                break;
        }
    }
}
