/*
 * Preference click handler on the live wallpaper settings screen that swaps the top and bottom
 * gradient colours held in ClockWallpaper.
 */
package com.privetro.cronosurf.android;

import android.preference.Preference;

import app.clock.ClockWallpaper;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

class GradientSwapClickListener implements Preference.OnPreferenceClickListener
{
	
	final LiveWallpaperSettings settings;

	GradientSwapClickListener(LiveWallpaperSettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Swaps through a temporary, then forceSetValue pushes each colour into its colour-picker
		// preference so the screen matches. For example, top red and bottom blue become top blue
		// and bottom red. Returning true marks the click as handled.
		final int tg = ClockWallpaper.gradientTopArgb;
		ClockWallpaper.gradientTopArgb = ClockWallpaper.gradientBottomArgb;
		ClockWallpaper.gradientBottomArgb = tg;
		((AmbilWarnaPreference) settings.getPreferenceScreen().findPreference("intcolGradientTop"))
				.forceSetValue(ClockWallpaper.gradientTopArgb);
		((AmbilWarnaPreference) settings.getPreferenceScreen().findPreference("intcolGradientBottom"))
				.forceSetValue(ClockWallpaper.gradientBottomArgb);
		return true;
	}
}
