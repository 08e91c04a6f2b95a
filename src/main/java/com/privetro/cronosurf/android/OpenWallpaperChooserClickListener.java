/*
 * Opens the system live-wallpaper chooser. It then finishes SettingsActivity, so pressing back
 * from the chooser does not return to settings. Returning true marks the click as handled.
 */
package com.privetro.cronosurf.android;

import android.app.WallpaperManager;
import android.content.Intent;
import android.preference.Preference;

class OpenWallpaperChooserClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    OpenWallpaperChooserClickListener(SettingsActivity activity) {
        super();
        settingsActivity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        settingsActivity.startActivity(intent);
        settingsActivity.finish();
        return true;
    }
}
