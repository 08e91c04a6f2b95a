/*
 * Click listener that closes the city chooser activity, leaving any stored city unchanged.
 */
package com.privetro.cronosurf.android;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
	final CityChooserActivity activity;

	FinishOnClickListener(CityChooserActivity parent) {
		activity = parent;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
