/*
 * OK-button handler for the live wallpaper help dialog. Its onClick does nothing, so pressing OK
 * only closes the dialog.
 */
package com.privetro.cronosurf.android;

import android.content.DialogInterface;

class HelpOkListener implements DialogInterface.OnClickListener
{
	
	final HelpClickListener helpListener;

	HelpOkListener(HelpClickListener helpListener)
	{
		this.helpListener = helpListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
