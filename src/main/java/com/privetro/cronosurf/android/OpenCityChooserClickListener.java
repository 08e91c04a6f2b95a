/*
 * Opens CityChooserActivity when the preference is clicked. Returning true tells the preference
 * framework the click was handled.
 */
package com.privetro.cronosurf.android;

import android.content.Intent;
import android.preference.Preference;

class OpenCityChooserClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    OpenCityChooserClickListener(SettingsActivity activity) {
        super();
        settingsActivity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        settingsActivity.startActivity(new Intent(settingsActivity, CityChooserActivity.class));
        return true;
    }
}
