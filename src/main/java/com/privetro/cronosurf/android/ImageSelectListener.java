/*
 * Receives the result of the background image picker. The chosen path is stored in ClockWallpaper,
 * saved under bgImagePath in the libGDX "cronosurf-conf" preferences, and the settings activity is
 * closed. Cancelling leaves everything unchanged.
 */
package com.privetro.cronosurf.android;

import android.content.Intent;

import app.clock.ClockWallpaper;
import c.imagepicker.ImagePicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

class ImageSelectListener implements ImagePicker.PickerListener
{
	
	final ImagePickClickListener picker;

	ImageSelectListener(ImagePickClickListener picker)
	{
		this.picker = picker;
	}
	
	@Override
	public	void onPicked(String path)
	{
		ClockWallpaper.bgImagePath = path;
		ClockWallpaper.texturePending = true;
		final Preferences prefs = Gdx.app.getPreferences("cronosurf-conf");
		prefs.putString("bgImagePath", path);
		// flush is needed for the libGDX preference to be written to storage; putString alone only
		// changes it in memory.
		prefs.flush();
		picker.settings.finish();
		// The settings screen always closes. The home screen is opened only when
		// ClockWallpaper.locked is false.
		if (!ClockWallpaper.locked)
		{
			final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory( Intent.CATEGORY_HOME );
			picker.settings.startActivity(homeIntent);
		}
	}
	@Override
	public void onCancel() { return; }
}
