/*
 * Preference click that closes the settings activity and returns true so the click counts as
 * handled.
 */
package com.privetro.cronosurf.android;

import android.preference.Preference;

class SettingsFinishClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    SettingsFinishClickListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.finish();
        return true;
    }
}
