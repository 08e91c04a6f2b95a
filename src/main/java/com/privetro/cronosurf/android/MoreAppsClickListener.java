/*
 * Dialog button handler that opens the publisher's app list through the market: link, and falls
 * back to the Play Store web page when no activity handles that link.
 */
package com.privetro.cronosurf.android;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MoreAppsClickListener implements DialogInterface.OnClickListener {
	final CSDialog dialog;

	MoreAppsClickListener(CSDialog parent) {
		dialog = parent;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// The market: scheme first; without an app for it, the Play Store web address.
		try {
			dialog.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Privetro")));
		} catch (final ActivityNotFoundException anfe) {
			dialog.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/search?q=pub:Privetro")));
		}
		// The dialog activity closes on both paths, once either intent has been started.
		dialog.finish();
	}
}
