package com.privetro.cronosurf.android;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import app.clock.ClockGame;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final SettingsActivity settingsActivity;

    DialogCancelListener(SettingsActivity activity) {
        super();
        settingsActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        /* Refresh the summary if the city or settings differ from the saved ones */
        if (!settingsActivity.savedCity.equals(ClockGame.labelList[0])) {
            ClockGame.lastTouchTime = 0l;
            settingsActivity.updateWeatherSummary();
            ((BaseAdapter) settingsActivity.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
        } else {
            if (settingsActivity.savedFahrenheit != ClockGame.altLabelMode || settingsActivity.savedWxMode != ClockGame.mode) {
                settingsActivity.updateWeatherSummary();
                ((BaseAdapter) settingsActivity.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
            }
        }
    }
}
