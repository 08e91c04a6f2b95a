package com.privetro.cronosurf.android;

import android.preference.Preference;

class SyncWeatherCityClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    SyncWeatherCityClickListener(SettingsActivity settingsActivity) {
    	activity = settingsActivity;
	}

    @Override
	public boolean onPreferenceClick(Preference preference) {

		// Sends the weather city to the watch; returning true marks the click handled.
		activity.syncToWear(activity.syncWeatherCity);
    	return true;
    }
}
