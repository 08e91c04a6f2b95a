package com.privetro.cronosurf.android;

import android.content.DialogInterface;

class RateClickListener implements DialogInterface.OnClickListener {
	final CSDialog dialog;

	RateClickListener(CSDialog parent) {
		dialog = parent;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// The store page opens before the dialog activity finishes.
		dialog.openMarketPage();
		dialog.finish();
	}
}
