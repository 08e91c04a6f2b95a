/*
 * Shows an alert with the long-press hint and an OK button that does nothing beyond closing it;
 * the launcher activity serves as the dialog's context.
 */
package com.privetro.cronosurf.android;

import android.app.AlertDialog;

import com.privetro.cronosurf.pro.R;

class ShowHintDialogTask implements Runnable {
	final AndroidLauncher.PlatformBridge bridge;

	ShowHintDialogTask(AndroidLauncher.PlatformBridge parent) {
		bridge = parent;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(bridge.launcher)
		.setMessage(R.string.str_hint_long_press)
		.setPositiveButton("OK", new NoOpDialogClickListener(this))
		.show();
	}
}
