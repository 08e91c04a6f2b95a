/*
 * Handles a pick in the city chooser: the field's text becomes the first weather city, a weather
 * refresh is forced, weather is switched on if it was off, and the chooser closes.
 */
package com.privetro.cronosurf.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import app.clock.ClockGame;

class CityItemClickListener implements AdapterView.OnItemClickListener {
	final CityChooserActivity activity;
	final AutoCompleteTextView cityView;

	CityItemClickListener(CityChooserActivity parent, AutoCompleteTextView outerView) {
		activity = parent;
		cityView = outerView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		ClockGame.weatherCities[0] = cityView.getText().toString();
		// A weatherUpdateTime of 0 asks for a weather fetch at once.
		ClockGame.weatherUpdateTime = 0;
		// Weather mode 0 is changed to 1 so the chosen city takes effect; any other mode is left
		// as it is.
		if (ClockGame.weatherMode == 0) {
			ClockGame.weatherMode = 1;
		}
		activity.finish();
	}
}
