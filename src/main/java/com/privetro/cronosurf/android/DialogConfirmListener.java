package com.privetro.cronosurf.android;

import android.content.DialogInterface;

import app.clock.ClockGame;

class DialogConfirmListener implements DialogInterface.OnClickListener {
	final CSDialog dialog;

	DialogConfirmListener(CSDialog parent) {
		dialog = parent;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// confirmed is set only while experimentalFeatures is on; the dialog closes either way.
		if (ClockGame.experimentalFeatures) ClockGame.confirmed = true;
		dialog.finish();
	}
}
