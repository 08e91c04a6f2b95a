/*
 * Tests the weather city chooser opened from Settings' weather page. The test types a prefix into
 * the autocomplete field and waits until the suggestions narrow to one city. Picking that city
 * stores it in weatherCities[0], switches the weather display on if it was off (mode 0 to 1) while
 * keeping any other mode, and resets weatherUpdateTime to 0. Cancel leaves all three statics as
 * they were. Both paths finish the activity.
 */
package com.privetro.cronosurf.android;

import static app.clock.ClockGame.*;
import static com.privetro.cronosurf.android.SettingsActivityTest.*;
import static org.junit.Assert.*;

import android.preference.PreferenceScreen;
import android.widget.AutoCompleteTextView;
import com.privetro.cronosurf.pro.R;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import testing.Apps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.Wallpapers.class)
public class CityChooserActivityTest {
    CityChooserActivity chooser;
    AutoCompleteTextView field;

    @Before
    public void start() {
        Apps.startPhone();
    }

    /** Settings' weather page, its city entry, then the started chooser. */
    void openChooser() {
        SettingsActivity s = openSettings();
        click(s.getPreferenceScreen(), "wx_info");
        click((PreferenceScreen) s.findPreference("wx_info"), "wx_city");
        // Built from the intent the city entry started, as in the real flow.
        chooser = Robolectric.buildActivity(CityChooserActivity.class, next()).setup().get();
        field = chooser.findViewById(R.id.ac_city);
    }

    /** Types, waits for the list to narrow to one city, and picks it from the drop-down. */
    void typeAndPick(String typed, String offered) throws Exception {
        field.setText(typed);
        // Filter results reach the adapter through the main looper, so the loop sleeps and idles
        // until exactly one match remains, for at most 500 × 10 ms = 5 s. The next assert reports
        // a timeout.
        for (int i = 0; i < 500 && field.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(offered, field.getAdapter().getItem(0));
        // Runs 100 ms of queued main-looper work before the selection.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Highlighting row 0 and then completing is how a drop-down pick is made without touching
        // the list.
        field.setListSelection(0);
        field.performCompletion();
    }

    @Test
    public void typingOffersMatchingCitiesAndPickingOneTurnsWeatherOn() throws Exception {
        weatherMode = 0;
        weatherUpdateTime = 5;
        openChooser();
        typeAndPick("Vale", "Valencia, ES");
        assertEquals("Valencia, ES", weatherCities[0]);
        assertEquals(1, weatherMode);
        // A zero update time makes the settings summary show no reading yet for the new city.
        assertEquals(0, weatherUpdateTime);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void cancelKeepsTheCityAndAPickKeepsAChosenDisplayMode() throws Exception {
        weatherCities[0] = "Paris, FR";
        weatherMode = 3;
        weatherUpdateTime = 5;
        openChooser();
        // The field opens showing the current city.
        assertEquals("Paris, FR", field.getText().toString());
        field.setText("Rome, IT");
        chooser.findViewById(R.id.bnCancel).performClick();
        assertTrue(chooser.isFinishing());
        // The text typed before cancelling is discarded.
        assertEquals("Paris, FR", weatherCities[0]);
        assertEquals(5, weatherUpdateTime);
        openChooser();
        typeAndPick("Tok", "Tokyo, JP");
        assertEquals("Tokyo, JP", weatherCities[0]);
        assertEquals(3, weatherMode);
    }
}
