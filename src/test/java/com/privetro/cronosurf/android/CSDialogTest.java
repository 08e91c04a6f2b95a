/*
 * Tests the About screen reached from Settings. Settings starts the activity, the test builds it
 * from that intent, and it shows an AlertDialog whose message text and buttons are checked. The
 * negative and neutral buttons open store links, the positive button closes it, and the back key
 * dismisses it; each of these finishes the activity. The alarm log and the confirmed flag appear
 * only when the static experimentalFeatures is on. The statics live on ClockGame and persist
 * across tests, so they are reset before each one.
 */
package com.privetro.cronosurf.android;

import static android.content.DialogInterface.*;
import static app.clock.ClockGame.*;
import static com.privetro.cronosurf.android.SettingsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import testing.Apps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.Wallpapers.class)
public class CSDialogTest {
    CSDialog about;
    AlertDialog dialog;

    @Before
    public void start() {
        Apps.startPhone();
        experimentalFeatures = confirmed = false;
    }

    /** Settings' About entry, then the started About screen; its text. */
    String openAbout() {
        click(openSettings().getPreferenceScreen(), "about");
        // next() returns the intent Settings started, so the activity is built with whatever
        // extras Settings passed.
        about = Robolectric.buildActivity(CSDialog.class, next()).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aboutShowsVersionTextsCreditsAndRateOpensTheStorePage() {
        // The version line includes the JVM's os.arch, so the expected text is built from the same
        // property.
        assertEquals("Version 2.6.0  (" + System.getProperty("os.arch") + ")\n\n"
                + "Clock face with alarm, countdown, stopwatch and world time.\n\nWeb: https://www.example.com\n\n"
                + "Copyright (C) the authors.\n\nMade with libGDX and the AmbilWarna colour picker.\n"
                + "Weather data: openweathermap.org\n\nNo warranty: do not rely on it for anything critical.", openAbout());
        assertEquals("Cronosurf Pro", shadowOf(dialog).getTitle().toString());
        press(dialog, BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.privetro.cronosurf.pro", next().getDataString());
        assertTrue(about.isFinishing());
    }

    @Test
    public void onlyExperimentalModeAddsTheAlarmLogAndConfirmsOnOkAndTheOtherButtonsClose() {
        assertFalse(openAbout().contains("ALARM LOG"));
        press(dialog, BUTTON_POSITIVE);
        // With experimental features off, OK only closes and leaves confirmed false.
        assertTrue(!confirmed && about.isFinishing());
        experimentalFeatures = true;
        lastActivationTime = "Mon 07:00";
        stoppedAtTime = "Mon 07:01";
        // The log shows the two static times set just above, each on its own indented line.
        assertTrue(openAbout().endsWith("\n\nALARM LOG:\n\nLast activation time:\n   Mon 07:00\n\nStopped at:\n   Mon 07:01"));
        press(dialog, BUTTON_POSITIVE);
        assertTrue(confirmed && about.isFinishing());
        openAbout();
        press(dialog, BUTTON_NEUTRAL);
        assertEquals("market://search?q=pub:Privetro", next().getDataString());
        assertTrue(about.isFinishing());
        openAbout();
        // The back key goes to the dialog itself; it must both dismiss the dialog and finish the
        // activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!dialog.isShowing() && about.isFinishing());
    }
}
