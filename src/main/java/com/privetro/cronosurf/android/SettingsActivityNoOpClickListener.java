/*
 * Dialog click listener that takes no action. The activity it stores is never read.
 */
package com.privetro.cronosurf.android;

import android.content.DialogInterface;

class SettingsActivityNoOpClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;

    SettingsActivityNoOpClickListener(SettingsActivity activity) {
        super();
        settingsActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int val) {
        // Do nothing
    }
}
