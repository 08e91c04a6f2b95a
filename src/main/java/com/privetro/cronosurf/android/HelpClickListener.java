/*
 * When its preference is clicked, shows a dialog with the live wallpaper help text and the
 * launcher icon, using the settings activity as the dialog's context. The OK button goes to
 * HelpOkListener.
 */
package com.privetro.cronosurf.android;

import android.app.AlertDialog;
import android.preference.Preference;

import androidx.core.content.res.ResourcesCompat;

import com.privetro.cronosurf.pro.R;

class HelpClickListener implements Preference.OnPreferenceClickListener
{
	
	final LiveWallpaperSettings settings;

	HelpClickListener(LiveWallpaperSettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		new AlertDialog.Builder(settings)
			.setTitle(R.string.lwphelptitle)
			.setMessage(R.string.lwphelp)
			.setIcon(ResourcesCompat.getDrawable(settings.getResources(), R.mipmap.ic_launcher, null))
			.setPositiveButton("OK", new HelpOkListener(this))
			.show();
		return true;
	}
}
