/*
 * OK-button handler that does nothing; the AlertDialog dismisses itself after the button is
 * pressed.
 */
package com.privetro.cronosurf.android;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final ShowHintDialogTask task;

	NoOpDialogClickListener(ShowHintDialogTask parent) {
		task = parent;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	}
}
