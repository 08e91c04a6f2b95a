/*
 * Cancel-button handler for the reset confirmation dialog. It does nothing, so the dialog closes
 * and the wallpaper's size and position are kept.
 */
package com.privetro.cronosurf.android;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnClickListener
{
	
	final ResetClickListener resetListener;

	ResetCancelListener(ResetClickListener resetListener)
	{
		this.resetListener = resetListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// don't do anything
	}
}
