/*
 * Tests the alarm volume slider dialog opened from Settings. Synthetic touches move the SeekBar.
 * The label beside it shows the stored value plus one, and each move saves the value. On release,
 * exactly one volume-feedback broadcast goes to the alarm receiver, and the preference title then
 * ends with the shown value.
 */
package com.privetro.cronosurf.android;

import static android.view.MotionEvent.*;
import static com.privetro.cronosurf.android.SettingsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import testing.Apps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.Wallpapers.class)
public class SeekBarPreferenceTest {
    SeekBar bar;

    void touch(int action, float x) {
        // x is in pixels; y is the bar's vertical middle so the touch lands on the track.
        bar.dispatchTouchEvent(obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
    }

    /**
     * Counts broadcasts flagged b_volumeFeedback and addressed to the alarm receiver, across every
     * broadcast sent so far in the test.
     */
    int feedbacks() {
        int n = 0;
        for (Intent i : shadowOf(app()).getBroadcastIntents())
            if (i.getBooleanExtra("b_volumeFeedback", false) && i.getComponent().getClassName().equals(AlarmManagerBroadcastReceiver.class.getName())) n++;
        return n;
    }

    @Test
    public void sliderShowsValuePlusOneSavesAsItMovesAndPlaysFeedbackOnRelease() {
        Apps.startPhone();
        SettingsActivity s = openSettings();
        click(s.getPreferenceScreen(), "alarmsvolume");
        ShadowLooper.idleMainLooper();
        bar = bars(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), new ArrayList<>()).get(0);
        // The value label is taken as the second child of the bar's parent.
        TextView value = (TextView) ((ViewGroup) bar.getParent()).getChildAt(1);
        assertEquals("4", value.getText().toString());
        touch(ACTION_DOWN, bar.getWidth() / 2f);
        // Dragging to the right end stores 6 and shows "7", so the top stored value is 6.
        touch(ACTION_MOVE, bar.getWidth() - 1);
        assertEquals("7", value.getText().toString());
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(s).getInt("alarmsvolume", 0));
        // Moving the slider saves the value but plays nothing; feedback waits for the release.
        assertEquals(0, feedbacks());
        touch(ACTION_UP, bar.getWidth() - 1);
        assertEquals(1, feedbacks());
        assertTrue(s.findPreference("alarmsvolume").getTitle().toString().endsWith("[ 7 ]"));
    }
}
