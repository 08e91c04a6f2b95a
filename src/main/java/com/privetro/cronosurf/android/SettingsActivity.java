/*
 * Runs the settings screen. It loads the preference XML, adds a header row of five colour
 * swatches, and hides, disables or wires entries according to ClockGame flags, the device's
 * vibrator and the current wallpaper. Preference edits arrive in onSharedPreferenceChanged, which
 * copies each value into a static ClockGame field; for settings the watch also uses, it calls
 * syncToWear to push them over the Wearable data layer. Swatch, edit and revert buttons go through
 * onClick to handleButtonId, which changes ClockGame.colorIndex or activeColors and then refreshes
 * swatch outlines, the theme and the revert button. The preference and data listeners are attached
 * in onResume and removed in onPause, so they only act while the screen is in the foreground.
 */
package com.privetro.cronosurf.android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import astro.AstroUtil;
import app.clock.ClockGame;

import com.privetro.cronosurf.pro.R;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.Locale;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, DataClient.OnDataChangedListener
{
    /**
     * Static, so a later toast can cancel the one still showing even from a new instance of this
     * activity. lastToast is shared by the experimental-features toggle and the data-received
     * notice.
     */
    private static Toast weekToast, lastToast;
    Resources res;
    /**
     * colorSlots sizes both swatch arrays and bounds every swatch loop. strokeWidth is in pixels,
     * as GradientDrawable.setStroke takes it.
     */
    final int colorSlots = 5, strokeWidth = 3;
    /**
     * Corner radius in pixels, applied to the five swatch shapes and to both revert dialog shapes.
     */
    final float cornerRadius = 12.f;
    ImageButton revertButton;

    Button[] colorButtons = new Button[colorSlots];
    GradientDrawable[] colorDrawables = new GradientDrawable[colorSlots];

    /**
     * The two buttons are reassigned each time the revert dialog is built. The two drawables are
     * created once in onCreate and restyled for every dialog.
     */
    Button revertFromButton;
    Button revertToButton;
    GradientDrawable fromDrawable;
    GradientDrawable toDrawable;
    /**
     * The weather settings as they stood when the wx_info screen was opened; onPreferenceTreeClick
     * captures them.
     */
    int savedWxMode;
    String savedCity = "";
    boolean savedFahrenheit;

    /**
     * Selectors for syncToWear, each choosing which group of ClockGame values goes into the data
     * map.
     */
    final int syncPalette = 0, syncPresetIdx = 1, syncWeekNumber = 2, syncMoonPhase = 3, syncQuickSwitch = 4, syncGeomButtons = 5;
    final int syncBlackBackground = 6, syncWeatherCity = 7, syncFahrenheit = 8;

    
    /**
     * Every call builds a fresh request on one fixed path, so the data item carries only the keys
     * of the chosen group. A selector outside the nine cases sends an empty map. The request is
     * handed to the Wearable data client without waiting for the result. The data layer reports
     * only items whose content changed, so resending an unchanged value may produce no event on
     * the watch.
     */
    final void syncToWear(int what)
    {
        final PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/cronosurfwavedata");
        final PutDataRequest putDataReq;

        switch(what)
        {
        // All five palette slots are sent together, one key per index.
        case syncPalette:
            putDataMapReq.getDataMap().putInt("colorP0", ClockGame.activeColors[0]);
            putDataMapReq.getDataMap().putInt("colorP1", ClockGame.activeColors[1]);
            putDataMapReq.getDataMap().putInt("colorP2", ClockGame.activeColors[2]);
            putDataMapReq.getDataMap().putInt("colorP3", ClockGame.activeColors[3]);
            putDataMapReq.getDataMap().putInt("colorP4", ClockGame.activeColors[4]);
            break;
        case syncPresetIdx:
            putDataMapReq.getDataMap().putInt("currPresetColorIdx", ClockGame.colorIndex);
            break;
        case syncWeekNumber:
            putDataMapReq.getDataMap().putInt("weeknumberdef", ClockGame.weekNumbering);
            break;
        case syncMoonPhase:
            putDataMapReq.getDataMap().putBoolean("moonPh", ClockGame.moonPhase);
            break;
        case syncQuickSwitch:
            putDataMapReq.getDataMap().putBoolean("quicksw", ClockGame.quickSw);
            break;
        case syncGeomButtons:
            putDataMapReq.getDataMap().putBoolean("geomSetBtns", ClockGame.geomSetButtons);
            break;
        case syncBlackBackground:
            putDataMapReq.getDataMap().putBoolean("blackBgnd", ClockGame.blackBackground);
            break;
        case syncWeatherCity:
            // The main and standby cities travel in one item.
            putDataMapReq.getDataMap().putString("wxCity_0", ClockGame.weatherCities[0]);
            putDataMapReq.getDataMap().putString("wxCity_1", ClockGame.weatherCities[1]);
            putDataMapReq.getDataMap().putInt("sendDummy", (int)(Math.random()*500));  // force new event
            break;
        case syncFahrenheit:
            putDataMapReq.getDataMap().putBoolean("wxfahrenheit", ClockGame.useFahrenheit);
            break;
        }

        putDataReq = putDataMapReq.asPutDataRequest();
        Wearable.getDataClient(this).putDataItem(putDataReq);
    }

    
    /**
     * Swatch buttons only move ClockGame.colorIndex. The edit button opens the picker, whose
     * result comes back through setCurrentColor. The revert button asks for confirmation first.
     * For every id, including an unknown one, the swatches are re-highlighted and the theme is
     * reset to the current slot's active colour afterwards.
     */
    public void handleButtonId(int id)
    {
        boolean shouldSync = false;

        switch(id)
        {
        case R.id.bnCol0:
            ClockGame.colorIndex = 0;
            shouldSync = true;
            break;
        case R.id.bnCol1:
            ClockGame.colorIndex = 1;
            shouldSync = true;
            break;
        case R.id.bnCol2:
            ClockGame.colorIndex = 2;
            shouldSync = true;
            break;
        case R.id.bnCol3:
            ClockGame.colorIndex = 3;
            shouldSync = true;
            break;
        case R.id.bnCol4:
            ClockGame.colorIndex = 4;
            shouldSync = true;
            break;
        case R.id.bnEdit:
            openColorPicker();
            break;
        case R.id.bnRevert:
        {
            // The dialog puts the slot's edited colour beside its built-in palette colour; for
            // example, slot 2 shows activeColors[2] next to palette[2].
            final int currentColor = ClockGame.activeColors[ClockGame.colorIndex];
            final int colorPreset = ClockGame.palette[ClockGame.colorIndex];
            final AlertDialog.Builder dialogBuilder;
            final View view;

            final LayoutInflater layoutInflater = getLayoutInflater();

            // A throwaway parent lets the layout's root parameters be resolved without attaching
            // the view; setView later places it in the dialog.
            final LinearLayout parent = new LinearLayout(this);

            view = layoutInflater.inflate(R.layout.colorrevert, parent, false);

            revertFromButton = view.findViewById(R.id.bnRevertFrom);
            revertToButton = view.findViewById(R.id.bnRevertTo);

            // The shared from/to shapes take the two colours as their outline, and the button
            // texts below repeat them.
            fromDrawable.setStroke(strokeWidth, currentColor);
            toDrawable.setStroke(strokeWidth, colorPreset);

            // setBackground exists only from API 16, so older releases use the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                revertFromButton.setBackgroundDrawable(fromDrawable);
                revertToButton.setBackgroundDrawable(toDrawable);
            }
            else
            {
                revertFromButton.setBackground(fromDrawable);
                revertToButton.setBackground(toDrawable);
            }

            revertFromButton.setTextColor(currentColor);
            revertToButton.setTextColor(colorPreset);

            dialogBuilder = new AlertDialog.Builder(this);
            // Yes and No are handled by the two listeners, which receive this activity.
            dialogBuilder.setMessage(R.string.revertdialog).setPositiveButton(R.string.dlg_yes, new RevertColorClickListener(this))
            .setNegativeButton(R.string.dlg_no, new SettingsActivityNoOpClickListener(this)).setView(view).show();
            break;
        }
        }

        highlightSwatches(ClockGame.colorIndex, ClockGame.activeColors);
        ClockGame.setTheme(ClockGame.activeColors[ClockGame.colorIndex]);

        // Only swatch selection sets shouldSync. The revert state depends on which slot is now
        // selected, and only the index is sent because the palette values themselves have not
        // changed.
        if(shouldSync)
        {
            updateRevertButton();
            syncToWear(syncPresetIdx);
        }
    }

    
    /**
     * Rebuilds the wx_info summary from the latest observation and wires the two city entries. The
     * summary needs a non-empty main city and a weatherMode other than 0; otherwise it is cleared.
     * Each city entry is updated only when findPreference finds it.
     */
    public void updateWeatherSummary()
    {
        final Preference wxPreference;
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ClockGame.weatherObservedTime);
        // This is the observation's day offset from today as AstroUtil computes it; it picks the
        // suffix chosen below.
        final int wxDaysDiff = AstroUtil.daysBetween(cal.getTimeInMillis());
        // For the 12-hour time, Calendar.HOUR runs 0-11, so (HOUR + 11) % 12 + 1 turns 0 into 12
        // and keeps the others: 0 -> 11 % 12 + 1 = 12, and 5 -> 16 % 12 + 1 = 5.
        final String wxDays = getString(R.string.str_wxDays),
        wxYesterday = getString(R.string.str_wxYesterday);
        // The time of ClockGame.weatherObservedTime, e.g. "14:05" in 24-hour mode or "2:05 PM" otherwise.
        // Locale.US keeps the digits ASCII.
        final String wxTime = String.format(Locale.US, "%d:%02d%s", ClockGame.use24HourFormat ? cal.get(Calendar.HOUR_OF_DAY)
                : (cal.get(Calendar.HOUR) + 11) % 12 + 1, cal.get(Calendar.MINUTE), ClockGame.use24HourFormat ? ""
                        : (cal.get(Calendar.AM_PM) == Calendar.AM ? " AM" : " PM"));

        // The suffix after the time uses index 0 for today (nothing) and 1 for yesterday; any
        // other offset, negative ones included, uses index 2. For example, wxDaysDiff 3 gives "
        // (-3" followed by str_wxDays.
        final String wxDaysDiffStr[] = { "", wxYesterday, " (-" + wxDaysDiff + wxDays };

        if(!ClockGame.weatherCities[0].isEmpty() && ClockGame.weatherMode != 0)
        {
            wxPreference = findPreference("wx_info");
            // ClockGame.temperatureC is shown as Celsius, or converted with C*1.8+32 (20 -> 68F). A
            // weatherUpdateTime of 0 shows "-:--". More than 7200000 ms (2 h) since weatherUpdateTime
            // appends " (>2h!)".
            wxPreference.setSummary(ClockGame.weatherCities[0] + '\n'
                    + (ClockGame.weatherUpdateTime != 0 ? (wxTime + wxDaysDiffStr[wxDaysDiff == 0 ? 0 : wxDaysDiff == 1 ? 1 : 2] + " "
                            + (ClockGame.useFahrenheit ? String.valueOf(Math.round(ClockGame.temperatureC * 1.8f + 32)) + "F"
                                    : String.valueOf(Math.round(ClockGame.temperatureC)) + "C")
                            + (System.currentTimeMillis() - ClockGame.weatherUpdateTime > 7200000L ? " (>2h!)" : ""))
                            : "-:--"));
        }
        else
        {
            wxPreference = findPreference("wx_info");
            wxPreference.setSummary("");
        }

        final Preference cityPreference = findPreference("wx_city");

        if(cityPreference != null)
        {
            cityPreference.setSummary(ClockGame.weatherCities[0]);
            // setOnPreferenceClickListener replaces any listener set by an earlier refresh, so
            // repeated calls do not stack.
            cityPreference.setOnPreferenceClickListener(new OpenCityChooserClickListener(this));
        }

        final Preference cityPreferenceStby = findPreference("wx_city_stby");

        if(cityPreferenceStby != null)
        {
            cityPreferenceStby.setSummary(ClockGame.weatherCities[1]);
            // The standby listener receives both entries, and cityPreference is null here if
            // wx_city was not found.
            cityPreferenceStby.setOnPreferenceClickListener(new SwapSummaryClickListener(this, cityPreference, cityPreferenceStby));
        }
    }

    
    /**
     * The weather component category is disabled while weatherMode is 0 and enabled for every
     * other mode.
     */
    void updateWxCategory()
    {
        if(ClockGame.weatherMode == 0)
        {
            findPreference("catWXcomponents").setEnabled(false);
        }
        else
        {
            findPreference("catWXcomponents").setEnabled(true);
        }
    }

    
    /**
     * Fires the broadcast to AlarmManagerBroadcastReceiver at once, with b_volumeFeedback set,
     * instead of scheduling it. The value 2 serves both as the PendingIntent request code and as
     * the requestId extra. FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these
     * extras. A cancelled intent is only logged.
     */
    void sendVolumeFeedback()
    {
        final int i = 2;
        final Intent intent;
        final PendingIntent pending;
        intent = new Intent(this, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("requestId", i);
        intent.putExtra("b_volumeFeedback", true);
        pending = PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try
        {
            pending.send();
        }
        catch(PendingIntent.CanceledException e)
        {
            e.printStackTrace();
        }
    }

    
    @Override
    public void onClick(View view)
    {
        handleButtonId(view.getId());
    }

    
    /**
     * Builds the screen once per instance. Preferences come first, then the swatch header,
     * drawables and buttons, then entries removed, disabled or wired by ClockGame flags, the
     * vibrator and the wallpaper. Keys read without a null check must be defined in settings.xml,
     * or the call on them throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PreferenceCategory catMisc, catgeneral;
        res = getResources();

        // This must run before any findPreference below, since they all search the hierarchy it
        // inflates.
        addPreferencesFromResource(R.xml.settings);

        final ListView listView = findViewById(android.R.id.list);
        final LayoutInflater layoutInflater = getLayoutInflater();
        // The header is inflated against the list for its layout parameters but not attached;
        // addHeaderView then makes it the first row above the preferences.
        final View view = layoutInflater.inflate(R.layout.colorpref, listView, false);

        // The action bar's home-as-up arrow needs API 14; onOptionsItemSelected turns its click
        // into a back press.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            final ActionBar actionBar = getActionBar();

            if(actionBar != null)
            {
                setTitle(R.string.preftitle);
                getActionBar().setHomeButtonEnabled(true);
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        listView.addHeaderView(view);

        // Context.getDrawable needs API 21, so older releases go through Resources. The casts
        // require these resources to inflate as GradientDrawable shapes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            colorDrawables[0] = (GradientDrawable)res.getDrawable(R.drawable.color_button_0);
            colorDrawables[1] = (GradientDrawable)res.getDrawable(R.drawable.color_button_1);
            colorDrawables[2] = (GradientDrawable)res.getDrawable(R.drawable.color_button_2);
            colorDrawables[3] = (GradientDrawable)res.getDrawable(R.drawable.color_button_3);
            colorDrawables[4] = (GradientDrawable)res.getDrawable(R.drawable.color_button_4);
            // The revert dialog's outlines reuse the slot 0 and slot 1 shapes, and handleButtonId
            // recolours their strokes each time.
            fromDrawable = (GradientDrawable)res.getDrawable(R.drawable.color_button_0);
            toDrawable = (GradientDrawable)res.getDrawable(R.drawable.color_button_1);
        }
        else
        {
            colorDrawables[0] = (GradientDrawable)getDrawable(R.drawable.color_button_0);
            colorDrawables[1] = (GradientDrawable)getDrawable(R.drawable.color_button_1);
            colorDrawables[2] = (GradientDrawable)getDrawable(R.drawable.color_button_2);
            colorDrawables[3] = (GradientDrawable)getDrawable(R.drawable.color_button_3);
            colorDrawables[4] = (GradientDrawable)getDrawable(R.drawable.color_button_4);
            fromDrawable = (GradientDrawable)getDrawable(R.drawable.color_button_0);
            toDrawable = (GradientDrawable)getDrawable(R.drawable.color_button_1);
        }

        fromDrawable.setCornerRadius(cornerRadius);
        toDrawable.setCornerRadius(cornerRadius);

        // The order must match bnCol0-4, because handleButtonId maps bnColN to colorIndex N and
        // the loop pairs button i with colorDrawables[i] and activeColors[i].
        colorButtons[0] = findViewById(R.id.bnCol0);
        colorButtons[1] = findViewById(R.id.bnCol1);
        colorButtons[2] = findViewById(R.id.bnCol2);
        colorButtons[3] = findViewById(R.id.bnCol3);
        colorButtons[4] = findViewById(R.id.bnCol4);

        final ImageButton button = findViewById(R.id.bnEdit);
        revertButton = findViewById(R.id.bnRevert);
        button.setOnClickListener(this);
        revertButton.setOnClickListener(this);

        // Each swatch shows its slot colour as text on its own rounded shape, using the same API
        // 16 background split as the revert dialog.
        for(int i = 0; i < colorSlots; i++)
        {
            colorDrawables[i].setCornerRadius(cornerRadius);
            colorButtons[i].setTextColor(ClockGame.activeColors[i]);
            colorButtons[i].setOnClickListener(this);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                colorButtons[i].setBackgroundDrawable(colorDrawables[i]);
            }
            else
            {
                colorButtons[i].setBackground(colorDrawables[i]);
            }
        }

        // Sets the starting state: the selected slot is outlined, and revert is enabled only if
        // that slot was edited.
        highlightSwatches(ClockGame.colorIndex, ClockGame.activeColors);
        updateRevertButton();

        // Without extendedMode the swatch row is hidden. wx_info, quicksw and swThousandths stay
        // listed but are disabled and unselectable, with their summaries set to the str_onlypro or
        // str_thous_onlypro strings.
        if(ClockGame.extendedMode)
        {
            updateWxCategory();
        }
        else
        {
            final LinearLayout lnDoNotShow = findViewById(R.id.colorSelector);
            lnDoNotShow.setVisibility(View.GONE);
            Preference wxPreference;
            Preference quicksw;
            Preference thousandthsPref;

            wxPreference = findPreference("wx_info");
            wxPreference.setSummary(R.string.str_onlypro);
            wxPreference.setEnabled(false);
            wxPreference.setSelectable(false);

            quicksw = findPreference("quicksw");
            quicksw.setSummary(R.string.str_onlypro);
            quicksw.setEnabled(false);
            quicksw.setSelectable(false);

            thousandthsPref = findPreference("swThousandths");
            thousandthsPref.setTitle(R.string.str_thousandthsLite);
            thousandthsPref.setSummary(R.string.str_thous_onlypro);
            thousandthsPref.setEnabled(false);
            thousandthsPref.setSelectable(false);
        }

        // privacy is kept only when extendedMode is off and showPrivacyOption is on, which matches
        // the condition checked before its listener is set further down.
        if(ClockGame.extendedMode || !AndroidLauncher.showPrivacyOption)
        {
            catMisc = (PreferenceCategory)findPreference("catMisc");
            catMisc.removePreference(findPreference("privacy"));
        }

        Preference alarmsvol;
        Preference volboost;

        // A vibration value of "1" disables both volume entries, and the default "0" keeps them
        // enabled. onSharedPreferenceChanged applies the same rule when the value changes, so the
        // two places must agree.
        alarmsvol = findPreference("alarmsvolume");
        alarmsvol.setEnabled(!PreferenceManager.getDefaultSharedPreferences(this).getString("vibration", "0").equals("1"));

        volboost = findPreference("volboost");
        volboost.setEnabled(!PreferenceManager.getDefaultSharedPreferences(this).getString("vibration", "0").equals("1"));

        // Devices without a vibrator lose the vibration entry, but its stored value still drives
        // the two checks above.
        final Vibrator vibr = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        if(vibr == null || !vibr.hasVibrator())
        {
            catgeneral = (PreferenceCategory)findPreference("catgeneral");
            catgeneral.removePreference(findPreference("vibration"));
        }

        // When aftDevice is false the back entries are removed, so the null checks further down skip
        // wiring their listeners.
        if(!ClockGame.aftDevice)
        {
            catMisc = (PreferenceCategory)findPreference("catMisc");
            catMisc.removePreference(findPreference("backFromPrefs"));
            final PreferenceScreen advancedScreen = (PreferenceScreen)catMisc.findPreference("advanced");
            advancedScreen.removePreference(findPreference("backFromAdvanced"));
            final PreferenceScreen wxInfoScreen = (PreferenceScreen)catMisc.findPreference("wx_info");
            wxInfoScreen.removePreference(findPreference("backFromWX"));
        }

        // getWallpaperInfo is null for a static wallpaper, so LWPsettings is usable only while
        // this package's live wallpaper is active; otherwise it shows the hint instead.
        final WallpaperInfo wpInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
        final boolean wpEnabled = (wpInfo != null) && wpInfo.getPackageName().equals(getPackageName());
        findPreference("LWPsettings").setEnabled(wpEnabled);

        if(wpEnabled)
        {
            findPreference("LWPsettings").setSummary("");
            findPreference("LWPsettings").setOnPreferenceClickListener(new OpenLiveWallpaperSettingsClickListener(this));
        }
        else
        {
            findPreference("LWPsettings").setSummary(R.string.str_lwp_hint);
        }

        // These entries may be missing from the hierarchy, so each one is wired only when it is
        // found.
        if((findPreference("LWPchooser") != null))
        {
            findPreference("LWPchooser").setOnPreferenceClickListener(new OpenWallpaperChooserClickListener(this));
        }

        if(findPreference("usermanual") != null)
        {
            findPreference("usermanual").setOnPreferenceClickListener(new UserManualClickListener(this));
        }

        if(findPreference("about") != null)
        {
            findPreference("about").setOnPreferenceClickListener(new CSDialogClickListener(this));
        }

        if((findPreference("privacy") != null) && AndroidLauncher.showPrivacyOption)
        {
            findPreference("privacy").setOnPreferenceClickListener(new SettingsExitClickListener(this));
        }

        if((findPreference("backFromPrefs") != null))
        {
            findPreference("backFromPrefs").setOnPreferenceClickListener(new SettingsFinishClickListener(this));
        }

        if((findPreference("backFromWX") != null))
        {
            findPreference("backFromWX").setOnPreferenceClickListener(new DismissWxInfoClickListener(this));
        }

        if((findPreference("backFromAdvanced") != null))
        {
            findPreference("backFromAdvanced").setOnPreferenceClickListener(new DismissAdvancedClickListener(this));
        }

        if((findPreference("wx_sync2wear") != null))
        {
            findPreference("wx_sync2wear").setOnPreferenceClickListener(new SyncWeatherCityClickListener(this));
        }
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home-as-up arrow enabled in onCreate behaves exactly like the back key.
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Mirrors onResume, so both listeners are attached only between onResume and onPause.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        Wearable.getDataClient(this).removeListener(this);
    }

    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // Runs only in extendedMode. Nested screens get a DialogCancelListener on their dialog.
        // Opening wx_info first snapshots the main city, unit and mode into the saved fields.
        if(ClockGame.extendedMode)
        {
            if(preference instanceof PreferenceScreen)
            {
                Dialog dialog = ((PreferenceScreen)preference).getDialog();
                dialog.setOnCancelListener(new DialogCancelListener(this));
            }

            if(preference.getKey().equals("wx_info"))
            {
                savedCity = ClockGame.weatherCities[0];
                savedFahrenheit = ClockGame.useFahrenheit;
                savedWxMode = ClockGame.weatherMode;
            }
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener is registered before wx_showData may be rewritten below, so that change
        // also updates ClockGame.weatherMode and the weather category.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateAlarmVolumeTitle();

        if(ClockGame.extendedMode)
        {
            updateWeatherSummary();

            // The standby city entry can be used once either city slot holds a name.
            findPreference("wx_city_stby").setEnabled(!ClockGame.weatherCities[0].isEmpty() || !ClockGame.weatherCities[1].isEmpty());
        }

        // With weatherMode 1, a stored wx_showData of "0" is rewritten to "1" so the list matches
        // the mode.
        if(ClockGame.weatherMode == 1)
        {
            ListPreference listpref = (ListPreference)findPreference("wx_showData");

            if(listpref.getValue().equals("0"))
            {
                listpref.setValue("1");
            }
        }

        // Watch data events are received only while the screen is resumed; see onDataChanged.
        Wearable.getDataClient(this).addListener(this);
    }

    
    /**
     * Called for each changed key while resumed, copying the new value into the matching ClockGame
     * field. The defaults here apply only when the key is missing from storage. Keys the watch
     * also uses are pushed with syncToWear, and handleEvent is called for changes that need a live
     * update. Keys not listed fall through and are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        String weekNumMsg;

        switch(key)
        {
        case "sweep":
            ClockGame.sweepHand = prefs.getBoolean(key, true);

            // hidden toggle: switching sweep on repeatedly with this city set flips experimental features
            if(prefs.getBoolean(key, true) && ClockGame.extendedMode)
            {
                // sweepEnableCount is never reset. From the sixth enable on, every enable with that city
                // flips experimentalFeatures again.
                sweepEnableCount++;

                if(sweepEnableCount >= 6 && ClockGame.weatherCities[0].equals("Valencia, ES"))
                {
                    ClockGame.experimentalFeatures = !ClockGame.experimentalFeatures;

                    if(lastToast != null)
                    {
                        lastToast.cancel();
                    }

                    lastToast = Toast.makeText(this, "Experimental features " + (ClockGame.experimentalFeatures ? "ENABLED" : "DISABLED"), Toast.LENGTH_LONG);
                    lastToast.show();
                }
            }

            break;
        case "case3d":
            ClockGame.threeDCase = prefs.getBoolean(key, true);
            break;
        case "moonPh":
            ClockGame.moonPhase = prefs.getBoolean(key, true);
            syncToWear(syncMoonPhase);
            break;
        case "repeatal":
            ClockGame.repeatAlarmDaily = prefs.getBoolean(key, true);
            break;
        case "algradualvol":
            ClockGame.gradualVolume = prefs.getBoolean(key, true);
            break;
        case "quicksw":
            ClockGame.quickSw = prefs.getBoolean(key, false);
            syncToWear(syncQuickSwitch);
            break;
        case "instantHands":
            ClockGame.instantHands = prefs.getBoolean(key, false);
            break;
        case "geomSetBtns":
            ClockGame.geomSetButtons = prefs.getBoolean(key, false);
            syncToWear(syncGeomButtons);
            break;
        case "andrWatchMode":
            ClockGame.watchMode = prefs.getBoolean(key, false);
            break;
        case "showBatAnalog":
            ClockGame.showBatteryAnalog = prefs.getBoolean(key, false);
            ClockGame.handleEvent(1);
            break;
        case "showBatDigital":
            ClockGame.showBatteryDigital = prefs.getBoolean(key, true);
            break;
        case "blackBgnd":
            ClockGame.blackBackground = prefs.getBoolean(key, false);
            ClockGame.handleEvent(2);
            syncToWear(syncBlackBackground);
            break;
        case "hidestatusbar":
            ClockGame.hideStatusBar = prefs.getBoolean(key, false);
            ClockGame.handleEvent(3);
            break;
        case "shownotif":
            ClockGame.showNotification = prefs.getBoolean(key, true);
            ClockGame.handleEvent(4);
            break;
        case "onelinelogo":
            ClockGame.oneLineLogo = prefs.getBoolean(key, false);
            ClockGame.handleEvent(5);
            break;
        case "swThousandths":
            ClockGame.swThousandths = prefs.getBoolean(key, false);
            break;
        case "wx_showData":
            // The ListPreference stores its value as a string, so it is parsed to an int, and the
            // category's enabled state then follows the new mode.
            ClockGame.weatherMode = Integer.parseInt(prefs.getString(key, "0"));
            updateWxCategory();
            break;
        case "wx_Fahrenheit":
            ClockGame.useFahrenheit = prefs.getBoolean(key, false);
            syncToWear(syncFahrenheit);
            break;
        case "vibration":
        {
            // This is the same vibration rule as in onCreate, and a volume feedback broadcast is
            // fired after each change.
            findPreference("alarmsvolume").setEnabled(!prefs.getString(key, "0").equals("1"));
            findPreference("volboost").setEnabled(!prefs.getString(key, "0").equals("1"));
            sendVolumeFeedback();
            break;
        }
        case "alarmsvolume":
        {
            updateAlarmVolumeTitle();
            break;
        }
        // A volume boost change fires the same feedback broadcast as a vibration change.
        case "volboost":
            sendVolumeFeedback();
            break;
        case "weeknumberdef":
            final int markAuto;
            final int markIso;
            final int markUs;

            // weekNumbering 1 marks ISO-8601, 2 marks US, and any other value marks AUTO. Exactly
            // one idx is 1, which places the arrow.
            ClockGame.weekNumbering = Integer.valueOf(prefs.getString(key, "0"));
            markAuto = (ClockGame.weekNumbering != 1 && ClockGame.weekNumbering != 2) ? 1 : 0;
            markIso = ClockGame.weekNumbering == 1 ? 1 : 0;
            markUs = ClockGame.weekNumbering == 2 ? 1 : 0;

            // Calendar.getInstance(Locale.UK) uses Monday-first weeks with four minimal days, the
            // ISO-8601 rule, while Locale.US uses Sunday-first weeks with one minimal day. The
            // counts can therefore differ, mostly near the turn of a year.
            weekNumMsg = "AUTO: " + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + (markAuto != 0 ? "  ◀\n" : "\n")
                    + "ISO-8601: " + Calendar.getInstance(java.util.Locale.UK).get(Calendar.WEEK_OF_YEAR) + (markIso != 0 ? "  ◀\n" : "\n")
                    + "US: " + Calendar.getInstance(java.util.Locale.US).get(Calendar.WEEK_OF_YEAR) + (markUs != 0 ? "  ◀" : "");

            // Cancelling the previous toast stops quick repeated changes from queueing several
            // long toasts.
            if(weekToast != null)
            {
                weekToast.cancel();
            }

            weekToast = Toast.makeText(this, weekNumMsg, Toast.LENGTH_LONG);
            weekToast.show();
            syncToWear(syncWeekNumber);
            break;
        }
    }

    /**
     * Kept per activity instance, this counts sweep enables in extendedMode since this screen was
     * created.
     */
    int sweepEnableCount = 0;
    
    /**
     * Only the slot at colorIndex is outlined, in that slot's own colour; every other slot gets
     * stroke colour 0, which is fully transparent. For example, colorIndex 2 strokes slot 2 with
     * colors[2] and clears slots 0, 1, 3 and 4. colors must have at least colorSlots entries.
     */
    public void highlightSwatches(int colorIndex, int[] colors)
    {
        for(int ci = 0; ci < colorSlots; ci++)
        {
            colorDrawables[ci].setStroke(strokeWidth, (colorIndex != ci) ? 0 : colors[ci]);
            colorDrawables[ci].invalidateSelf();
        }
    }

    
    /**
     * Applies a picked colour to the selected slot's outline, text, ClockGame.activeColors entry
     * and theme, then sends all five palette entries to the watch.
     */
    void setCurrentColor(int newColor)
    {
        colorDrawables[ClockGame.colorIndex].setStroke(strokeWidth, newColor);
        colorButtons[ClockGame.colorIndex].setTextColor(newColor);
        ClockGame.activeColors[ClockGame.colorIndex] = newColor;
        ClockGame.setTheme(ClockGame.activeColors[ClockGame.colorIndex]);
        syncToWear(syncPalette);
    }

    
    /**
     * The picker opens preset to the selected slot's current colour, and ColorPickerListener
     * receives the outcome.
     */
    public void openColorPicker()
    {
        final int defColor = ClockGame.activeColors[ClockGame.colorIndex];
        final AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, defColor, new ColorPickerListener(this));
        ambilWarnaDialog.show();
    }

    
    /**
     * alarmsvolume is stored zero-based, so the title shows it plus one; with nothing stored, the
     * default 3 shows as "[ 4 ]".
     */
    void updateAlarmVolumeTitle()
    {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        findPreference("alarmsvolume").setTitle(getString(R.string.vol_alcd) + "      [ " + (sp.getInt("alarmsvolume", 3) + 1) + " ]");
    }

    
    /**
     * Revert is enabled only while the selected slot differs from its palette preset. The icon is
     * tinted opaque white when enabled and grey 100,100,100 when not.
     */
    public void updateRevertButton()
    {
        boolean b = ClockGame.activeColors[ClockGame.colorIndex] != ClockGame.palette[ClockGame.colorIndex];
        revertButton.setEnabled(b);
        revertButton.setColorFilter(b ? Color.argb(255, 255, 255, 255) : Color.argb(255, 100, 100, 100));
    }

    
    /**
     * Shows a short str_datasent toast for each event whose item URI contains /cronosurfFromWear,
     * cancelling the previous toast each time. Events on other paths are ignored. The toast uses
     * the application context.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer)
    {
        for(DataEvent event : dataEventBuffer)
        {
            if(event.getDataItem().getUri().toString().contains("/cronosurfFromWear"))
            {
                if(lastToast != null)
                {
                    lastToast.cancel();
                }

                lastToast = Toast.makeText(getApplicationContext(), R.string.str_datasent, Toast.LENGTH_SHORT);
                lastToast.show();
            }
        }
    }
}
