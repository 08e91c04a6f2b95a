/*
 * Opens the live wallpaper settings screen on click. It builds the intent from the activity's base
 * context and returns true to mark the click as handled.
 */
package com.privetro.cronosurf.android;

import android.content.Intent;
import android.preference.Preference;

class OpenLiveWallpaperSettingsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    OpenLiveWallpaperSettingsClickListener(SettingsActivity activity) {
        super();
        settingsActivity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        settingsActivity.startActivity(new Intent(settingsActivity.getBaseContext(), LiveWallpaperSettings.class));
        return true;
    }
}
