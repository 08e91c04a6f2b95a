/*
 * Opens the CSDialog activity when its settings entry is clicked, using the stored
 * SettingsActivity as context, and returns true so the preference treats the click as handled.
 */
package com.privetro.cronosurf.android;

import android.content.Intent;
import android.preference.Preference;

class CSDialogClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity activity;

    CSDialogClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        activity.startActivity(new Intent(activity, CSDialog.class));

        return true;
    }
}
