/*
 * Dialog button handler that restores the active colour at ClockGame.colorIndex to the palette
 * entry at the same index. It then redraws the settings button and revert state. colorIndex must
 * be a valid index into both arrays.
 */
package com.privetro.cronosurf.android;

import android.content.DialogInterface;

import app.clock.ClockGame;

class RevertColorClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;

    RevertColorClickListener(SettingsActivity activity) {
        super();
        settingsActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int val) {
        int currentPos = ClockGame.colorIndex;
        ClockGame.activeColors[currentPos] = ClockGame.palette[currentPos];
        /* Update button color */
        settingsActivity.setCurrentColor(ClockGame.activeColors[currentPos]);
        settingsActivity.updateRevertButton();
    }
}
