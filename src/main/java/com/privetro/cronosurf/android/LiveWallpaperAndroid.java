/*
 * Android entry point for the live wallpaper. onCreateApplication reads the default shared
 * preferences into the static fields of ClockWallpaper. It then starts the rendering game with a
 * reduced sensor setup and installs LauncherCallbacks so the wallpaper's buttons can open
 * activities. ClockWallpaper's static state is shared with LiveWallpaperSettings, which updates it
 * while the wallpaper runs. A battery-change receiver lives exactly as long as the service: it is
 * registered in onCreateApplication and removed in onDestroy.
 */
package com.privetro.cronosurf.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.privetro.cronosurf.pro.R;

import app.clock.ClockWallpaper;
import app.clock.WallpaperGame;

/* Live Wallpaper app entry point */
public class LiveWallpaperAndroid extends AndroidLiveWallpaperService {

    /**
     * Fallback colours read by LiveWallpaperSettings when a colour preference has no stored value.
     */
    static int defaultColor = Color.BLACK;
    static int defaultGradientColor = Color.rgb(84, 52, 4);

    /* Receives battery status changes */
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

    /**
     * Rendering listener handed to initialize. Of the wallpaper hooks, it reacts only to the
     * preview state.
     */
    public static class WallpaperApplicationListener extends WallpaperGame implements AndroidWallpaperListener {

        @Override
        public void offsetChange(
            float xOffset,
            float yOffset,
            float xOffsetStep,
            float yOffsetStep,
            int xPixelOffset,
            int yPixelOffset
        ) {
        }

        @Override
        public void iconDropped(int x, int y) {
        }

        @Override
        public void previewStateChange(boolean isPreview) {
            // While the wallpaper is shown as a preview, ClockWallpaper.locked is true, and it
            // returns to false when the preview ends.
            ClockWallpaper.locked = isPreview;
        }
    }

    /**
     * Receives button events from ClockWallpaper and turns them into activity launches from the
     * service.
     */
    public class LauncherCallbacks implements ClockWallpaper.ClockListener {
        Handler handler = new Handler();
        Context context;

        public LauncherCallbacks(Context ctx) {
            context = ctx;
        }

        @Override
        public void onAppButton() {
            // The call runs from a service, not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
            // to start the launcher activity.
            Intent intent = new Intent(context, AndroidLauncher.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            LiveWallpaperAndroid.this.startActivity(intent);
        }

        @Override
        public void onSettingsButton() {
            /* Open the preferences screen */
            Intent intent = new Intent(getApplicationContext(), LiveWallpaperSettings.class);
            // CLEAR_TASK together with NEW_TASK drops any activities already in the target task,
            // so settings opens on a fresh stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            LiveWallpaperAndroid.this.startActivity(intent);
        }
    }

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        // Compass, accelerometer and wakelock are turned off; touch events are switched on so the
        // wallpaper can react to taps.
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useCompass = false;
        cfg.useWakelock = false;
        cfg.useAccelerometer = false;
        cfg.getTouchEventsForLiveWallpaper = true;

        // This flag is set before the next lines, so the ternary below always reads the
        // "bgrndType" key.
        ClockWallpaper.showBackground = true;
        ClockWallpaper.touchToggle = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("interactivity", true);
        // The type is stored as a string and parsed here; when the key is absent it defaults to
        // "0". A stored value that is not numeric would throw NumberFormatException.
        ClockWallpaper.backgroundType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(ClockWallpaper.showBackground ? "bgrndType" : "bgrndTypeLite", "0"));
        ClockWallpaper.backgroundArgb = PreferenceManager.getDefaultSharedPreferences(this).getInt("intcolSingle", getResources().getInteger(R.integer.defSingle));
        // Fills the existing backgroundColor object from the packed ARGB int, keeping the two
        // forms in step.
        com.badlogic.gdx.graphics.Color.argb8888ToColor(ClockWallpaper.backgroundColor, ClockWallpaper.backgroundArgb);
        ClockWallpaper.gradientTopArgb = PreferenceManager.getDefaultSharedPreferences(this).getInt("intcolGradientTop", getResources().getInteger(R.integer.defGradientTop));
        ClockWallpaper.gradientBottomArgb = PreferenceManager.getDefaultSharedPreferences(this).getInt("intcolGradientBottom", getResources().getInteger(R.integer.defGradientBottom));
        ClockWallpaper.showDecorationButtons = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("decorationBtns", false);
        // All ClockWallpaper fields are set before initialize, so the game starts with the stored
        // settings.
        initialize(new WallpaperApplicationListener(), cfg);
        // The listener is installed after initialize, once the game exists.
        ClockWallpaper.setListener(new LauncherCallbacks(getApplicationContext()));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreateApplication; it must come before
        // super.onDestroy tears the service down.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
