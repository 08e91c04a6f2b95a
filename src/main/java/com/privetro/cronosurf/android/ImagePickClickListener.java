/*
 * On click, creates an ImagePicker for the settings activity and stores it in settings.delegate.
 * It then attaches an ImageSelectListener, limits images to 1920 by 1920, and starts the picker.
 */
package com.privetro.cronosurf.android;

import android.preference.Preference;

import c.imagepicker.ImagePicker;

class ImagePickClickListener implements Preference.OnPreferenceClickListener
{
	
	final LiveWallpaperSettings settings;

	ImagePickClickListener(LiveWallpaperSettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		settings.delegate = new ImagePicker(settings);
		settings.delegate.setListener(new ImageSelectListener(this));
		settings.delegate.setMaxSize(1920, 1920);
		settings.delegate.startPicker(settings);
		return true;
	}
}
