/*
 * Shows the watch face engine and prints the pending preset action. It then opens the presets
 * screen and prints the alarm and countdown labels, each with its row of four buttons.
 */
package com.privetro.cronosurf.wear;

import android.service.wallpaper.WallpaperService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the watch part (CronosurfGLWatchFace's engine and WearPresetsActivity) and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartWatch {
    @Test
    public void start() {
        WallpaperService.Engine engine = Robolectric.buildService(CronosurfGLWatchFace.class).create().get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // Becoming visible is the point at which the face acts on a pending preset.
        engine.onVisibilityChanged(true);
        System.out.println("watch face visible, pending preset: " + CronosurfGLWatchFace.pendingAction);
        WearPresetsActivity presets = Robolectric.buildActivity(WearPresetsActivity.class).setup().get();
        StringBuilder s = new StringBuilder("alarm " + presets.alarmLabel.getText() + "   presets");
        // The count of 4 is fixed, so extra buttons would go unprinted and fewer would throw.
        for (int i = 0; i < 4; i++) s.append(" [").append(presets.alarmButtons[i].getText()).append(']');
        s.append("\ncountdown ").append(presets.cdLabel.getText()).append("   presets");
        for (int i = 0; i < 4; i++) s.append(" [").append(presets.cdButtons[i].getText()).append(']');
        System.out.println(s);
    }
}
