/*
 * Asks the user to confirm a reset of the wallpaper's size and position, using a dialog on the
 * settings activity. ResetConfirmListener performs the reset and ResetCancelListener does nothing.
 */
package com.privetro.cronosurf.android;

import android.app.AlertDialog;
import android.preference.Preference;

import com.privetro.cronosurf.pro.R;

class ResetClickListener implements Preference.OnPreferenceClickListener
{
	
	final LiveWallpaperSettings settings;

	ResetClickListener(LiveWallpaperSettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		new AlertDialog.Builder(settings)
			.setMessage(R.string.lwp_confirm_reset)
			.setPositiveButton(R.string.dlg_reset, new ResetConfirmListener(this))
			.setNegativeButton(R.string.dlg_cancel, new ResetCancelListener(this))
			.show();
		return true;
	}
}
