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
		// Takes the typed text from the view, not the adapter row at i, and overwrites the first
		// label.
		ClockGame.labelList[0] = cityView.getText().toString();
		// Resetting lastTouchTime to 0 forces the next touch check to treat the last touch as old.
		ClockGame.lastTouchTime = 0;
		// Only mode 0 moves to mode 1; other modes stay as they are.
		if (ClockGame.mode == 0) {
			ClockGame.mode = 1;
		}
		activity.finish();
	}
}
