package com.privetro.cronosurf.android;

import android.preference.Preference;

import app.clock.ClockGame;

class SwapSummaryClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    final Preference other;
    final Preference summary1;

    SwapSummaryClickListener(SettingsActivity activity, Preference first, Preference second) {
        super();
        settingsActivity = activity;
        summary1 = first;
        other = second;
    }

    // Swaps the first two labels and shows them in both summaries.
    @Override
    public boolean onPreferenceClick(Preference p) {
        // Swaps the first two labels; weatherCities needs at least two entries.
        String zero = ClockGame.weatherCities[0];
        ClockGame.weatherCities[0] = ClockGame.weatherCities[1];
        ClockGame.weatherCities[1] = zero;
        // summary1 may be null and is then skipped; other must not be null.
        if (summary1 != null) summary1.setSummary(ClockGame.weatherCities[0]);
        other.setSummary(ClockGame.weatherCities[1]);
        return true;
    }
}
