/*
 * Confirm-button handler that calls ClockWallpaper.resetPosition, then makes the resetsizepos
 * preference both disabled and unselectable so the reset cannot be chosen again straight away.
 */
package com.privetro.cronosurf.android;

import android.content.DialogInterface;

import app.clock.ClockWallpaper;

class ResetConfirmListener implements DialogInterface.OnClickListener
{
	
	final ResetClickListener resetListener;

	ResetConfirmListener(ResetClickListener resetListener)
	{
		this.resetListener = resetListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ClockWallpaper.resetPosition();
		resetListener.settings.getPreferenceScreen().findPreference("resetsizepos").setEnabled(false);
		resetListener.settings.getPreferenceScreen().findPreference("resetsizepos").setSelectable(false);
	}
}
