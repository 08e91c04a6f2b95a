/*
 * Makes the back key cancel the dialog and finish its host activity, consuming the event; keys the
 * system marked as canceled and all other keys return false for default handling.
 */
package com.privetro.cronosurf.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final CSDialog dialog;

	DialogKeyListener(CSDialog parent) {
		dialog = parent;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !keyEvent.isCanceled()) {
			dialogInterface.cancel();
			dialog.finish();
			return true;
		}
		return false;
	}
}
