/*
 * Tests the main settings screen. Before each test the phone app is started and a Wearable data
 * listener is added that collects every data event into sent; it is removed afterwards. Tests open
 * Settings the way the face's settings button does, tap entries and dialogs, and check the
 * effects. These include the ClockGame and ClockWallpaper statics, saved preferences, toasts,
 * notifications, started intents and the number of data items sent. The static helpers are shared
 * by the other settings tests, and the Wallpapers shadow lets a test choose which wallpaper the
 * system reports.
 */
package com.privetro.cronosurf.android;

import static android.content.DialogInterface.*;
import static app.clock.ClockGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.*;
import android.view.*;
import android.widget.*;
import app.clock.*;
import com.badlogic.gdx.graphics.Color;
import com.google.android.gms.wearable.*;
import com.privetro.cronosurf.pro.R;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import testing.Apps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.Wallpapers.class)
public class SettingsActivityTest {
    /** Host fix: Robolectric 4.18.1's WallpaperManager shadow needs an API 36 class missing from SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Null reports no live wallpaper set; a test assigns one built from this app's wallpaper
         * service.
         */
        static WallpaperInfo info;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return info;
        }
    }

    /**
     * Filled by the listener below; tests compare its size to the number of changes that should
     * have been sent.
     */
    final List<Object> sent = new ArrayList<>();
    final DataClient.OnDataChangedListener watch = b -> b.forEach(sent::add);
    AndroidLauncher phone;
    SettingsActivity a;

    @Before
    public void start() {
        // Reset so a wallpaper set by an earlier test does not carry over.
        Wallpapers.info = null;
        phone = Apps.startPhone().get();
        Wearable.getDataClient(app()).addListener(watch);
    }

    @After
    public void stop() throws Exception {
        Wearable.getDataClient(app()).removeListener(watch);
        // One test sets alarmOn to true on the face; it is static, so it is cleared after every
        // test.
        face("alarmOn").set(null, false);
    }

    /** What the face's settings button calls, then the started screen. */
    static SettingsActivity openSettings() {
        getPlatform().openSettings(Color.BLACK);
        return Robolectric.buildActivity(SettingsActivity.class, next()).setup().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Taps only the first matching row and fails with the key as the message when it is absent.
     * Entries inside a sub-screen must therefore be reached through that screen, as click(screen,
     * key) does.
     */
    static void click(PreferenceScreen s, String key) {
        for (int i = 0; i < s.getRootAdapter().getCount(); i++)
            if (key.equals(((Preference) s.getRootAdapter().getItem(i)).getKey())) {
                s.onItemClick(null, null, i, 0);
                return;
            }
        fail(key);
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idled so work the button handler posts has run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, in child order, without descending into a SeekBar; out is filled and returned.
     */
    static List<SeekBar> bars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) bars(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static void touch(View v, float x, float y) {
        // x and y are fractions of the measured size, so (1, 0) is the top-right corner.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * v.getMeasuredWidth(), y * v.getMeasuredHeight(), 0));
    }

    static Field face(String name) throws Exception {
        // Reflective, so fields that are not public can be read; static fields are read and set
        // with a null receiver.
        Field f = ClockWallpaper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    PreferenceScreen sub(String key) {
        return (PreferenceScreen) p(key);
    }

    Preference p(String key) {
        return a.findPreference(key);
    }

    void click(String key) {
        click(a.getPreferenceScreen(), key);
    }

    void click(String screen, String key) {
        click(sub(screen), key);
    }

    String summary(String key) {
        return String.valueOf(p(key).getSummary());
    }

    void put(String key, String value) {
        a.getPreferenceScreen().getSharedPreferences().edit().putString(key, value).commit();
    }

    int tint() throws Exception {
        // Converted to an ARGB8888 int so it compares directly with the palette and saved ints.
        return Color.argb8888((Color) face("hourColor").get(null));
    }

    int saved(String key) {
        return app().getSharedPreferences("cronosurf-conf", 0).getInt(key, 0);
    }

    View view(int id) {
        return a.findViewById(id);
    }

    /** The edit button's colour picker: red, green, blue, then OK or Cancel. */
    /** Picks a fully saturated, bright colour: the hue bar is touched at hueAt of its height (0 is the top, 360 degrees). */
    void pick(float hueAt, int button) {
        view(R.id.bnEdit).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Idled before touching, since the touch positions come from the views' measured sizes.
        ShadowLooper.idleMainLooper();
        // Hue is 360 × (1 − hueAt). So 1/3 gives 240°, 0xFF0000FF; 1/6 gives 300°, 0xFFFF00FF; and
        // 1/2 gives 180°, 0xFF00FFFF.
        touch(d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue), 0, hueAt);
        // The top-right corner gives full saturation and full brightness.
        touch(d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri), 1, 0);
        press(d, button);
    }

    // Job 10
    @Test
    public void colourRowSelectsEditsAndRevertsTheTintAndSendsEachChange() throws Exception {
        a = openSettings();
        view(R.id.bnCol2).performClick();
        assertEquals(2, saved("currColorIdx"));
        assertEquals(palette[2], tint());
        pick(1 / 3f, BUTTON_POSITIVE);
        assertEquals(0xFF0000FF, saved("colorP2"));
        assertEquals(0xFF0000FF, tint());
        view(R.id.bnRevert).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0xFF0000FF, ((Button) d.findViewById(R.id.bnRevertFrom)).getCurrentTextColor());
        assertEquals(palette[2], ((Button) d.findViewById(R.id.bnRevertTo)).getCurrentTextColor());
        press(d, BUTTON_POSITIVE);
        assertEquals(palette[2], saved("colorP2"));
        assertEquals(palette[2], tint());
        // Three changes, one data item each: selecting preset 2, the edit, and the revert.
        assertEquals(3, sent.size());
    }

    @Test
    public void colourChangeReachesTheRunningWatchFaceWhichAnswers() throws Exception {
        android.service.wallpaper.WallpaperService.Engine watchFace =
                Robolectric.buildService(com.privetro.cronosurf.wear.CronosurfGLWatchFace.class).create().get().onCreateEngine();
        watchFace.onCreate(watchFace.getSurfaceHolder());
        try {
            a = openSettings();
            view(R.id.bnCol3).performClick();
            pick(1 / 6f, BUTTON_POSITIVE);
            assertEquals(app().getString(R.string.str_datasent), ShadowToast.getTextOfLatestToast());
            Activity presets = Robolectric.buildActivity(com.privetro.cronosurf.wear.WearPresetsActivity.class).setup().get();
            assertEquals(0xFFFF00FF, ((TextView) presets.findViewById(R.id.tv_P_AL)).getCurrentTextColor());
        } finally {
            watchFace.onDestroy();
        }
    }

    @Test
    public void revertIsEnabledOnlyOffThePresetAndCancelledDialogsChangeNothing() throws Exception {
        a = openSettings();
        // Disabled while the preset has no edit to revert.
        assertFalse(view(R.id.bnRevert).isEnabled());
        pick(1 / 2f, BUTTON_POSITIVE);
        // Cleared after the accepted edit, so only the cancelled pick and revert below are
        // counted.
        sent.clear();
        pick(5 / 6f, BUTTON_NEGATIVE);
        view(R.id.bnRevert).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE);
        assertEquals(0xFF00FFFF, saved("colorP0"));
        assertEquals(0xFF00FFFF, tint());
        assertEquals(0, sent.size());
        assertTrue(view(R.id.bnRevert).isEnabled());
        view(R.id.bnCol1).performClick();
        // Preset 1 is unedited, so revert is off for it and on again for the edited preset 0.
        assertFalse(view(R.id.bnRevert).isEnabled());
        view(R.id.bnCol0).performClick();
        assertTrue(view(R.id.bnRevert).isEnabled());
    }

    // Job 11
    @Test
    public void optionsTakeEffectOnFaceStatusBarAndNotification() throws Exception {
        a = openSettings();
        click("showBatAnalog");
        assertEquals(true, face("showBatAnalog").get(null));
        click("advanced", "hidestatusbar");
        assertNotEquals(0, phone.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With an alarm on, the notification carries "AL: " and the alarm text; the first click
        // turns notifications off and the second brings it back.
        face("alarmOn").set(null, true);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        click("shownotif");
        assertEquals(0, nm.size());
        click("shownotif");
        assertEquals("AL: " + alarmText, shadowOf(nm.getNotification(0)).getContentText());
    }

    @Test
    public void weekNumberChoiceShowsTheWeeksWithTheArrowOnTheChosenRule() {
        a = openSettings();
        put("weeknumberdef", "2");
        assertEquals(2, weekNumbering);
        // Lists the week under each rule, using the default locale, Locale.UK and Locale.US, and
        // marks the chosen value 2 with the arrow on the US line.
        assertEquals("AUTO: " + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
                + "\nISO-8601: " + Calendar.getInstance(Locale.UK).get(Calendar.WEEK_OF_YEAR)
                + "\nUS: " + Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR) + "  ◀", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrationOnlyDisablesVolumeAndSignalChangesPlayFeedback() {
        a = openSettings();
        put("vibration", "1");
        assertFalse(p("alarmsvolume").isEnabled() || p("volboost").isEnabled());
        put("vibration", "2");
        assertTrue(p("alarmsvolume").isEnabled() && p("volboost").isEnabled());
        click("volboost");
        int feedback = 0;
        for (Intent i : shadowOf(app()).getBroadcastIntents())
            if (i.getBooleanExtra("b_volumeFeedback", false) && i.getComponent().getClassName().equals(AlarmManagerBroadcastReceiver.class.getName())) feedback++;
        // Counted over the whole test: two vibration changes and one volume-boost click.
        assertEquals(3, feedback);
    }

    @Test
    public void fromTheSixthSweepEnableEachWithValenciaTogglesExperimentalFeatures() {
        weatherCities[0] = "Valencia, ES";
        // Static, so it is set off here and the count starts from a known state.
        experimentalFeatures = false;
        a = openSettings();
        // Ten clicks with Valencia toggle nothing; two more with another city still toggle
        // nothing; the next two with Valencia turn experimental features on.
        for (int i = 0; i < 10; i++) click("sweep");
        assertFalse(experimentalFeatures);
        weatherCities[0] = "Madrid, ES";
        click("sweep");
        click("sweep");
        assertFalse(experimentalFeatures);
        weatherCities[0] = "Valencia, ES";
        click("sweep");
        click("sweep");
        assertTrue(experimentalFeatures);
        assertEquals("Experimental features ENABLED", ShadowToast.getTextOfLatestToast());
    }

    // Job 12
    @Test
    public void weatherPageSummarisesChoosesSwapsAndSendsCities() {
        weatherCities[0] = "Paris, FR";
        weatherCities[1] = "Rome, IT";
        weatherMode = 1;
        useFahrenheit = false;
        use24HourFormat = true;
        temperatureC = 21.4f;
        Calendar c = Calendar.getInstance();
        weatherObservedTime = weatherUpdateTime = c.getTimeInMillis();
        a = openSettings();
        // 21.4 °C is shown as 21C after the time in 24-hour form.
        assertEquals(String.format("Paris, FR\n%d:%02d 21C", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)), summary("wx_info"));
        click("wx_info");
        click("wx_info", "wx_city");
        assertEquals(CityChooserActivity.class.getName(), next().getComponent().getClassName());
        click("wx_info", "wx_city_stby");
        // The standby entry swaps the two cities, and both summaries follow.
        assertArrayEquals(new String[] {"Rome, IT", "Paris, FR"}, weatherCities);
        assertEquals("Rome, IT", summary("wx_city"));
        assertEquals("Paris, FR", summary("wx_city_stby"));
        click("wx_info", "wx_sync2wear");
        assertEquals(1, sent.size());
    }

    @Test
    public void weatherSummaryShowsFahrenheitAgeStaleAndMissingReadings() {
        weatherCities[0] = "Oslo, NO";
        weatherMode = 2;
        use24HourFormat = false;
        useFahrenheit = true;
        temperatureC = 20;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        weatherObservedTime = weatherUpdateTime = c.getTimeInMillis();
        a = openSettings();
        // Maps HOUR 0 to 12 for 12-hour display.
        String time = String.format("%d:%02d %s", (c.get(Calendar.HOUR) + 11) % 12 + 1, c.get(Calendar.MINUTE), c.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
        // 20 °C is 20 × 9 / 5 + 32 = 68F. A reading from a day ago adds "(yesterday)" and the
        // "(>2h!)" age flag.
        assertEquals("Oslo, NO\n" + time + " (yesterday) 68F (>2h!)", summary("wx_info"));
        weatherObservedTime -= 2 * 86400000L;
        a.updateWeatherSummary();
        // Moving the observation two more days back changes "(yesterday)" to "(-3 days)".
        assertTrue(summary("wx_info").endsWith(" (-3 days) 68F (>2h!)"));
        weatherUpdateTime = 0;
        a.updateWeatherSummary();
        // A zero update time means no reading, shown as "-:--"; with the display off (mode 0) the
        // summary is empty.
        assertEquals("Oslo, NO\n-:--", summary("wx_info"));
        weatherMode = 0;
        a.updateWeatherSummary();
        assertEquals("", summary("wx_info"));
    }

    @Test
    public void weatherDisplayOffLocksItsOptionsAndANewCityRefreshesTheSummaryOnClose() {
        weatherCities[0] = "Paris, FR";
        weatherUpdateTime = 5;
        a = openSettings();
        put("wx_showData", "2");
        assertEquals(2, weatherMode);
        assertTrue(p("wx_Fahrenheit").isEnabled());
        click("wx_info");
        // The city is changed while the sub-screen is open. Cancelling it must reset
        // weatherUpdateTime and refresh the summary to show no reading.
        weatherCities[0] = "Rome, IT";
        sub("wx_info").getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(0, weatherUpdateTime);
        assertEquals("Rome, IT\n-:--", summary("wx_info"));
        put("wx_showData", "0");
        assertFalse(p("wx_Fahrenheit").isEnabled());
    }

    // Job 13
    @Test
    public void linksOpenWallpaperSettingsChooserManualAndAbout() throws Exception {
        Intent lwp = new Intent().setClassName(app(), LiveWallpaperAndroid.class.getName());
        // The system must report this app's wallpaper for its settings entry to be enabled. 128 is
        // PackageManager.GET_META_DATA, which WallpaperInfo needs to read the service's metadata.
        Wallpapers.info = new WallpaperInfo(app(), app().getPackageManager().queryIntentServices(lwp, 128).get(0));
        a = openSettings();
        Class<?>[] opened = {LiveWallpaperSettings.class, UserManualActivity.class, CSDialog.class};
        String[] keys = {"LWPsettings", "usermanual", "about"};
        for (int i = 0; i < 3; i++) {
            click(keys[i]);
            assertEquals(opened[i].getName(), next().getComponent().getClassName());
        }
        click("LWPchooser");
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, next().getAction());
        // Opening the chooser also finishes the settings screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void wallpaperSettingsNeedOurWallpaperAndBackEntriesShowOnlyOnFireTv() {
        a = openSettings();
        assertFalse(p("LWPsettings").isEnabled());
        assertEquals("Set this app's live wallpaper first", summary("LWPsettings"));
        click("LWPsettings");
        // The disabled entry starts nothing when clicked.
        assertNull(next());
        assertNull(p("backFromPrefs"));
        // The back entries are absent on the default model; the app is restarted and Settings
        // reopened with this model so they appear. Each one closes its sub-screen's dialog, and
        // the top-level one finishes Settings.
        ShadowBuild.setModel("AFTMM");
        Apps.startPhone();
        a = openSettings();
        click("wx_info");
        click("wx_info", "backFromWX");
        assertFalse(sub("wx_info").getDialog().isShowing());
        click("advanced");
        click("advanced", "backFromAdvanced");
        assertFalse(sub("advanced").getDialog().isShowing());
        click("backFromPrefs");
        assertTrue(a.isFinishing());
    }
}
