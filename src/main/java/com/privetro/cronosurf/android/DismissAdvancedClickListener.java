/*
 * Closes the dialog of the nested preference screen keyed advanced when clicked, returning true so
 * the click counts as handled; the cast expects that key to be a PreferenceScreen.
 */
package com.privetro.cronosurf.android;

import android.preference.Preference;
import android.preference.PreferenceScreen;

class DismissAdvancedClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    DismissAdvancedClickListener(SettingsActivity settingsActivity) {
    	activity = settingsActivity;
	}

    @Override
	public boolean onPreferenceClick(Preference preference) {

    	((PreferenceScreen) activity.getPreferenceScreen().findPreference("advanced")).getDialog().dismiss();
    	return true;
    }
}
