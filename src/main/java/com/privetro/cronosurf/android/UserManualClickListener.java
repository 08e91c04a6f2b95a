/*
 * Starts UserManualActivity when its settings entry is clicked, launching from the stored
 * SettingsActivity, and returns true so the preference counts the click as consumed.
 */
package com.privetro.cronosurf.android;

import android.content.Intent;
import android.preference.Preference;

class UserManualClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;

    UserManualClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        activity.startActivity(new Intent(activity, UserManualActivity.class));

        return true;
    }
}
