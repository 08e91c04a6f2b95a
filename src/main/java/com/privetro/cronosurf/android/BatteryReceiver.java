/*
 * Keeps battery state current from battery broadcasts, setting the static charging flag and charge
 * percentage in ClockWallpaper.
 */
package com.privetro.cronosurf.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.clock.ClockWallpaper;

/**
 * Reads the level, scale and plug state from battery broadcasts and stores
 * the charging state and the charge percentage.
 */
class BatteryReceiver extends BroadcastReceiver {

    final LiveWallpaperAndroid wallpaper;

    BatteryReceiver(LiveWallpaperAndroid wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void onReceive(Context ctx, Intent batteryIntent) {

        int rawLevel  = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,   -1);
        int rawScale  = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE,   -1);
        int plugged   = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // A missing plug extra reads as -1 and so counts as not charging; USB, AC and wireless all
        // count as charging.
        ClockWallpaper.batteryCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        // Without a valid level and scale the previous percentage stays; level 45 on scale 50
        // gives 90.0, and the float cast keeps the fraction.
        if (rawLevel >= 0 && rawScale > 0) {
            ClockWallpaper.batteryPercent = (float) (rawLevel * 100) / rawScale;
        }
    }
}
