/*
 * Checks that the user manual opens from the usermanual assets in the device language, with
 * English as the fallback. It also checks that the page's web client closes the activity on the
 * exit_activity link and lets other links load. open keeps the activity and its WebView in fields,
 * so follow only works after open.
 */
package com.privetro.cronosurf.android;

import static com.privetro.cronosurf.android.SettingsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import app.clock.ClockGame;
import com.privetro.cronosurf.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import testing.Apps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.Wallpapers.class)
public class UserManualActivityTest {
    static final String PAGES = "file:///android_asset/usermanual/";
    UserManualActivity manual;
    WebView page;

    /**
     * Runs the full setup (create, start, resume, visible) and then returns the URL the WebView
     * last loaded.
     */
    String open(Intent intent) {
        manual = Robolectric.buildActivity(UserManualActivity.class, intent).setup().get();
        page = manual.findViewById(R.id.webView);
        return shadowOf(page).getLastLoadedUrl();
    }

    boolean follow(String link) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PAGES + link);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void manualOpensInTheDevicesLanguageAndItsExitLinkClosesIt() {
        Apps.startPhone();
        click(openSettings().getPreferenceScreen(), "usermanual");
        assertEquals(PAGES + "usermanual_de.html", open(next()));
        // True means the client handled the link itself instead of loading it, and here it
        // finishes the activity.
        assertTrue(follow("exit_activity"));
        assertTrue(manual.isFinishing());
    }

    @Test
    public void spanishHasItsPageOtherLanguagesGetEnglishAndOtherLinksLoad() {
        String[] pages = {"es", "en"};
        for (int i = 0; i < 2; i++) {
            // For i = 0 the language is set to 2 and the Spanish page is expected; for i = 1 it is
            // 7, which falls back to English.
            ClockGame.language = 2 + 5 * i;
            assertEquals(PAGES + "usermanual_" + pages[i] + ".html", open(null));
            // False leaves the WebView to load the link, and the activity stays open.
            assertFalse(follow("usermanual_en.html#alarms"));
            assertFalse(manual.isFinishing());
        }
    }
}
