/*
 * Runs when a settings dialog is cancelled. It compares the live ClockGame weather state with the
 * values SettingsActivity saved earlier. If they differ, it redraws the weather summary in the
 * preference list.
 */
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
        if (!settingsActivity.savedCity.equals(ClockGame.weatherCities[0])) {
            // The value is set to zero only here; a change of unit or mode below leaves it as it
            // is.
            ClockGame.weatherUpdateTime = 0l;
            settingsActivity.updateWeatherSummary();
            ((BaseAdapter) settingsActivity.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
        } else {
            if (settingsActivity.savedFahrenheit != ClockGame.useFahrenheit || settingsActivity.savedWxMode != ClockGame.weatherMode) {
                settingsActivity.updateWeatherSummary();
                ((BaseAdapter) settingsActivity.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
            }
        }
    }
}
