/*
 * Passes the colour picker's result to SettingsActivity. OK stores the chosen colour and then
 * refreshes the revert button, so the button sees the new colour. Cancel changes nothing.
 */
package com.privetro.cronosurf.android;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColorPickerListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    final SettingsActivity settingsActivity;

    ColorPickerListener(SettingsActivity activity) {
        super();
        settingsActivity = activity;
    }

    @Override
    public void onCancel(AmbilWarnaDialog dlg) {
        // Do nothing
    }

    @Override
    public void onOk(AmbilWarnaDialog dlg, int val) {
        /* Update button color */
        settingsActivity.setCurrentColor(val);
        settingsActivity.updateRevertButton();
    }
}
