package com.privetro.cronosurf.android;

import android.widget.AutoCompleteTextView;

class ShowDropDownRunnable implements Runnable {
	final CityChooserActivity activity;
	final AutoCompleteTextView cityView;

	ShowDropDownRunnable(CityChooserActivity parent, AutoCompleteTextView outerView) {
		activity = parent;
		cityView = outerView;
	}

	@Override
	public void run() {
		// Opens the city list under the field without waiting for the user to type.
		cityView.showDropDown();
	}
}
