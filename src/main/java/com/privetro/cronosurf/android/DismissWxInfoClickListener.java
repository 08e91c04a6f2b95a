/*
 * Closes the dialog of the nested preference screen keyed wx_info when clicked, returning true so
 * the click counts as handled; the cast expects that key to be a PreferenceScreen.
 */
package com.privetro.cronosurf.android;

import android.preference.Preference;
import android.preference.PreferenceScreen;

class DismissWxInfoClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    DismissWxInfoClickListener(SettingsActivity settingsActivity) {
    	activity = settingsActivity;
	}

    @Override
	public boolean onPreferenceClick(Preference preference) {

    	((PreferenceScreen) activity.getPreferenceScreen().findPreference("wx_info")).getDialog().dismiss();
    	return true;
    }
}
