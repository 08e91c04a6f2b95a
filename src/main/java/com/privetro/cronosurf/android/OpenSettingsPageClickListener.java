package com.privetro.cronosurf.android;

import android.preference.Preference;

class OpenSettingsPageClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    OpenSettingsPageClickListener(SettingsActivity settingsActivity) {
    	activity = settingsActivity;
	}

    @Override
	public boolean onPreferenceClick(Preference preference) {

		// Sends page 7 to the watch; returning true marks the click handled.
		activity.syncToWear(7);
    	return true;
    }
}
