/*
 * Sets the static AndroidLauncher.quitting flag and then finishes settings, so the flag is already
 * in place when the finish's lifecycle callbacks run.
 */
package com.privetro.cronosurf.android;

import android.preference.Preference;

class SettingsExitClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    SettingsExitClickListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        AndroidLauncher.quitting = true;
        activity.finish();
        return true;

    }
}
