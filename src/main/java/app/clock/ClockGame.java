/*
 * Runs the phone clock screen. create loads presets, colours and weather cities from preferences,
 * lets the platform load its settings and writes them back. It then builds a stage over the clock
 * face with five alarm preset keys, four countdown preset keys and three labels, and puts the
 * stage ahead of the prior input processor. Each render frame polls static flags set elsewhere (a
 * pending signal, stop and exit requests, power changes, a weather fetch due) before drawing the
 * face and the stage. Key listeners record presses in keyDownTime and lastKeyChar. render turns a
 * press held over a second into storePreset; otherwise release calls selectTime or selectDuration,
 * which set the face's alarm or countdown, save it and ask the platform to schedule it.
 */
package app.clock;

import astro.AstroUtil;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.privetro.cronosurf.wear.WearPresetsActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimeZone;

/**
 * The phone app's main view: the clock face (ClockWallpaper) with the alarm and countdown keys,
 * their labels and the weather label over it. Settings and state are static, so the Android side
 * sets them directly; they are saved in the "cronosurf-conf" store that the face and the
 * wallpaper read.
 */
public class ClockGame extends Game {
    /**
     * Told once, after the first frame has been drawn; render then drops the reference, so later
     * frames never call it again.
     */
    public interface Callback {
        void onDone();
    }

    /**
     * The Android side's hooks. One must be set through setPlatform before create, which calls
     * loadSettings on it without a null check.
     */
    public interface Platform {
        void showMessage(String msg, boolean longDuration);
        void setFullscreen(boolean fullscreen);
        boolean isLiveWallpaperSet();
        void openOptionsMenu();
        void sendStopRequest();
        float getBatteryLevel();
        void finishActivity();
        void showHint();
        void setKeepScreenOn(boolean keepOn);
        void setStatusBarHidden(boolean hide);
        void publishColorIndex();
        void updateNotification(boolean show, int scenario);
        void scheduleAlarm(int alarmType, long delayMs, int scenario, boolean alreadyScheduled);
        void openSettings(Color background);
        void openUserManual(int request);
        void loadSettings();
    }

    // face modes of ClockWallpaper
    private static final int MODE_COUNTDOWN = 2, MODE_ALARM = 3;
    /**
     * Parallel arrays: alarm preset i defaults to DEFAULT_ALARM_HOURS[i]:DEFAULT_ALARM_MINUTES[i],
     * so preset 1 is 6:30. Countdown defaults are in seconds, 60 to 600.
     */
    private static final int[] DEFAULT_ALARM_HOURS = {6, 6, 7, 7, 8}, DEFAULT_ALARM_MINUTES = {0, 30, 0, 30, 0};
    private static final int[] DEFAULT_COUNTDOWNS = {60, 180, 300, 600};
    /**
     * Working copies, so the defaults stay intact for storePreset to fall back to.
     */
    private static final int[] alarmHours = DEFAULT_ALARM_HOURS.clone(), alarmMinutes = DEFAULT_ALARM_MINUTES.clone();
    private static final int[] countdowns = DEFAULT_COUNTDOWNS.clone();
    private static Platform platform;
    private static Preferences prefs;
    /**
     * Written by onSignal and read and cleared in render; volatile makes the write visible to the
     * render thread.
     */
    private static volatile int signal;

    public static final int[] palette = {0xFF33B5E5, 0xFFFF8800, 0xFF99CC00, 0xFFFF4444, 0xFFAA66CC};
    /**
     * A copy of palette, overwritten in create from the colorP0 to colorP4 preferences; colorIndex
     * selects the face colour from it.
     */
    public static int[] activeColors = palette.clone();
    public static int colorIndex, weekNumbering, language, weatherMode, alarmStopRequest, exitRequest, displayRotation, alarmMode;
    // screen-on time after a signal, in ms
    public static int screenOnMs = 60000;
    public static float temperatureC;
    public static long weatherObservedTime, weatherUpdateTime;
    public static String alarmText = "", countdownEndText = "", lastActivationTime = "", stoppedAtTime = "", label = "ID=";
    public static String[] weatherCities = {"", ""};
    public static String weatherUrl = System.getProperty("wx.url", "https://api.openweathermap.org/data/2.5/");
    public static boolean extendedMode, watchMode, aftDevice, followAppMode, repeatAlarmDaily, experimentalFeatures, confirmed,
            countdownRepeat, powerChanged, showQuickHelp, useFahrenheit, charging, hasCompass, use24HourFormat,
            sweepHand, gradualVolume, geomSetButtons, hideStatusBar, oneLineLogo, showNotification, threeDCase,
            moonPhase, instantHands, showBatteryAnalog, showBatteryDigital, blackBackground, quickSw, swThousandths;
    /**
     * Static, so the show-key timer tasks can reach them through the class.
     */
    static Label hourLabel, durationLabel;

    TextButton[] alarmKeys = new TextButton[5];
    TextButton[] countdownKeys = new TextButton[4];
    Timer screenOnTimer;
    int screenOnSecondsLeft, updateCount, humidity, dragMode, pageOffset;
    long keyDownTime, sunriseSec, sunsetSec;
    /**
     * '0' means no key is down, '1' to '9' is the pressed preset key, and 'L' marks a long press
     * that render has already stored.
     */
    char lastKeyChar = '0';
    boolean hasAlarm, sunriseRecent, sunsetRecent;
    String tempCText, tempFText, daylightText;
    final Calendar clock = Calendar.getInstance(), alarmTime = Calendar.getInstance();

    private Callback callback;
    /**
     * A daemon timer: its thread does not keep the process alive on its own.
     */
    private final Timer timer = new Timer(true);
    private Stage stage;
    Label weatherLabel;
    private InputMultiplexer input;
    private boolean ringing;
    /**
     * Starts at -1 so the first frame always differs from the face mode and records it.
     */
    private int lastMode = -1;
    /**
     * fetchTime starts at 0, so the first frame with a city set finds the 30-minute limit already
     * passed.
     */
    private long fetchTime, shownWeatherTime;
    private String fetchedCity;

    public ClockGame(Callback callback) {
        this.callback = callback;
        // Fills the weather texts with placeholders until a fetch replaces them.
        resetWeatherTexts();
    }

    public static void setPlatform(Platform p) {
        platform = p;
    }

    public static Platform getPlatform() {
        return platform;
    }

    @Override
    public void create() {
        // prefs must be set before saveSettings and setTheme, which write to it without a null
        // check.
        prefs = Gdx.app.getPreferences("cronosurf-conf");
        colorIndex = prefs.getInteger("currColorIdx", 0);
        for (int i = 0; i < 5; i++) {
            activeColors[i] = prefs.getInteger("colorP" + i, palette[i]);
            alarmHours[i] = prefs.getInteger("presetAlH" + i, DEFAULT_ALARM_HOURS[i]);
            alarmMinutes[i] = prefs.getInteger("presetAlM" + i, DEFAULT_ALARM_MINUTES[i]);
        }
        for (int i = 0; i < 4; i++) countdowns[i] = prefs.getInteger("presetCd" + i, DEFAULT_COUNTDOWNS[i]);
        weatherCities[0] = prefs.getString("wxCity_0", "");
        weatherCities[1] = prefs.getString("wxCity_1", "");
        weatherMode = prefs.getInteger("wx_showData", 0);
        countdownRepeat = prefs.getBoolean("b_CD_repeat", false);
        // The platform loads its settings between the preference reads and saveSettings, which
        // copies them onto the face and writes them back.
        getPlatform().loadSettings();
        saveSettings();
        setScreen(new ClockWallpaper());
        ClockWallpaper.applyColor(activeColors[colorIndex]);
        ClockWallpaper.touchToggle = true;
        ClockWallpaper.setListener(new ClockWallpaper.ClockListener() {
            @Override
            public void onSettingsButton() {
                getPlatform().openSettings(Color.BLACK);
            }

            @Override
            public void onAppButton() {
                getPlatform().openOptionsMenu();
            }
        });
        alarmText = WearPresetsActivity.formatTime(ClockWallpaper.alarmHour, ClockWallpaper.alarmMinute, use24HourFormat);
        // The clock time at which the countdown would end, measured from now.
        countdownEndText = formatClock(countdownLeft(), use24HourFormat);

        BitmapFont font = new BitmapFont(Gdx.files.internal("dseg7.fnt"));
        TextureRegion white = new TextureRegion(new Texture("white.png"));
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new TextureRegionDrawable(white).tint(new Color(0.15f, 0.2f, 0.3f, 0.8f)),
                new TextureRegionDrawable(white).tint(new Color(0.9f, 0.6f, 0.1f, 0.9f)), null, font);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        // Layout is in a 480 x 800 virtual space that the viewport extends to the screen's aspect.
        stage = new Stage(new ExtendViewport(480, 800));
        hourLabel = addLabel(labelStyle, 10, 760);
        weatherLabel = addLabel(labelStyle, 250, 760);
        durationLabel = addLabel(labelStyle, 10, 120);
        weatherLabel.setSize(220, 40);
        weatherLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A tap fetches again only when the second city slot is set.
                if (!weatherCities[1].isEmpty()) new Thread(new WeatherTask(ClockGame.this)).start();
            }
        });
        for (int i = 0; i < 5; i++) {
            // Five keys 90 wide at a 95 step: the last spans 385 to 475, inside the 480 width.
            alarmKeys[i] = addButton(style, 5 + i * 95, 690, 90, new AlarmKeyListener(this, i));
        }
        for (int i = 0; i < 4; i++) {
            // Four keys 114 wide at a 119 step: the last spans 362 to 476.
            countdownKeys[i] = addButton(style, 5 + i * 119, 40, 114, new CountdownKeyListener(this, i));
        }
        showPresets();
        // The stage comes first, so the keys and labels see touches before the input processor
        // that was set before.
        input = new InputMultiplexer(stage, Gdx.input.getInputProcessor());
        Gdx.input.setInputProcessor(input);
        readBattery();
        // Runs the update task at once and then every 20 seconds on the daemon timer.
        timer.schedule(new UpdateTask(this), 0, 20000);
    }

    private Label addLabel(Label.LabelStyle style, float x, float y) {
        Label l = new Label("", style);
        l.setPosition(x, y);
        stage.addActor(l);
        return l;
    }

    private TextButton addButton(TextButton.TextButtonStyle style, float x, float y, float width, InputListener listener) {
        TextButton b = new TextButton("", style);
        b.setBounds(x, y, width, 60);
        b.addListener(listener);
        stage.addActor(b);
        return b;
    }

    private void showPresets() {
        for (int i = 0; i < 5; i++) {
            // Refreshes the key captions from the preset arrays; storePreset calls it after each
            // change.
            alarmKeys[i].setText(WearPresetsActivity.formatTime(alarmHours[i], alarmMinutes[i], use24HourFormat));
        }
        for (int i = 0; i < 4; i++) {
            countdownKeys[i].setText(WearPresetsActivity.formatDuration(countdowns[i] * 1000L, 1));
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The true argument centres the camera on the new viewport size.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
        // Settings may have changed while paused, so they are reloaded and applied, and the
        // multiplexer is installed as the input processor again.
        getPlatform().loadSettings();
        saveSettings();
        super.resume();
        Gdx.input.setInputProcessor(input);
    }

    @Override
    public void render() {
        long now = System.currentTimeMillis();
        clock.setTimeInMillis(now);
        // The signal is handled on the render thread, then cleared so it rings once.
        if (signal != 0) {
            ring(signal);
            signal = 0;
        }
        // A stop comes either from the platform's request or from any touch while ringing.
        if (alarmStopRequest != 0 || ringing && Gdx.input.justTouched()) {
            alarmStopRequest = 0;
            ringing = false;
            if (experimentalFeatures) stoppedAtTime = clock.getTime().toString();
            getPlatform().updateNotification(false, 9919);
        }
        // A preset key held for more than a second saves the current value into that preset.
        // Setting 'L' makes the key's touchUp skip selection. Example: key '7' gives index 6,
        // which storePreset maps to countdown preset 1.
        if ((lastKeyChar >= '1' && lastKeyChar <= '9') && now - keyDownTime > 1000) {
            storePreset(lastKeyChar - '1');
            lastKeyChar = 'L';
        }
        if (showQuickHelp) {
            showQuickHelp = false;
            getPlatform().showHint();
        }
        if (exitRequest == 2) {
            exitRequest = 0;
            timer.schedule(new ExitTask(this), 300);
        }
        if (powerChanged) {
            powerChanged = false;
            readBattery();
        }
        // Tracks face mode changes; with followAppMode on, each new mode is saved for the
        // wallpaper under LWPclockmode.
        if (ClockWallpaper.clockMode != lastMode) {
            lastMode = ClockWallpaper.clockMode;
            if (followAppMode) prefs.putInteger("LWPclockmode", lastMode).flush();
        }
        // weatherUpdateTime 0 asks for a fetch at once (a city was chosen); one try per city until a fetch succeeds
        if (weatherUpdateTime != 0) fetchedCity = null;
        // Besides the immediate fetch, a new fetch starts once 1800000 ms (30 minutes) have passed
        // since the last one. Each fetch runs on its own thread.
        if (weatherMode != 0 && !weatherCities[0].isEmpty()
                && (weatherUpdateTime == 0 && !weatherCities[0].equals(fetchedCity) || now - fetchTime > 1800000L)) {
            fetchedCity = weatherCities[0];
            fetchTime = now;
            new Thread(new WeatherFetcher(this, weatherUpdateTime == 0)).start();
        }
        // Redraws the weather label only when weatherUpdateTime has changed since it was last
        // shown.
        if (weatherUpdateTime != shownWeatherTime) {
            shownWeatherTime = weatherUpdateTime;
            updateWeatherLabel();
        }
        super.render();
        hourLabel.setText(ClockWallpaper.alarmOn ? alarmText : "--:--");
        // A running countdown shows its remaining ms, floored at 0; otherwise the countdown's full
        // length is shown.
        durationLabel.setText(WearPresetsActivity.formatDuration(ClockWallpaper.timerRunning
                ? Math.max(0, ClockWallpaper.timerRemainingMs) : ClockWallpaper.timerSeconds * 1000L, 2));
        stage.act();
        stage.draw();
        // Runs after the first frame has been drawn.
        if (callback != null) {
            callback.onDone();
            callback = null;
        }
    }

    /** Shows the signal that went off: 1 the alarm, 2 the countdown. */
    private void ring(int id) {
        ringing = true;
        if (experimentalFeatures) lastActivationTime = clock.getTime().toString();
        // Switches the face to the mode of the signal that fired.
        ClockWallpaper.clockMode = id == 1 ? MODE_ALARM : MODE_COUNTDOWN;
        getPlatform().setKeepScreenOn(true);
        // With the default screenOnMs of 60000 this gives 60 seconds.
        screenOnSecondsLeft = screenOnMs / 1000;
        // Cancelling the old timer keeps only one countdown of the screen-on time running when
        // signals overlap.
        if (screenOnTimer != null) screenOnTimer.cancel();
        screenOnTimer = new Timer(true);
        screenOnTimer.schedule(new ScreenOnTimeoutTask(this), 1000, 1000);
        if (id == 1) {
            // Without daily repeat, the alarm turns off once it has rung.
            ClockWallpaper.alarmOn = repeatAlarmDaily;
            prefs.putBoolean("b_alarm_on", repeatAlarmDaily).flush();
            if (repeatAlarmDaily) {
                // the alarm fires shortly before its minute: the next one is a day later
                long ms = msUntil(ClockWallpaper.alarmHour, ClockWallpaper.alarmMinute);
                // Example: an alarm set for 6:30 that rings at 6:29:30 gets 30000 ms from msUntil,
                // which is under 60000, so it is pushed one day ahead. The early return skips the
                // notification update at the end.
                getPlatform().scheduleAlarm(1, ms < 60000 ? ms + 24 * 3600000L : ms, notified(), false);
                return;
            }
        } else {
            // A repeating countdown restarts from now with no accumulated time and is scheduled
            // one full length ahead; without repeat it stops.
            ClockWallpaper.timerRunning = countdownRepeat;
            ClockWallpaper.timerStart = System.currentTimeMillis();
            ClockWallpaper.timerAccum = 0;
            prefs.putBoolean("b_CD_is_running", countdownRepeat).putLong("lastCDdate", ClockWallpaper.timerStart)
                    .putLong("CDaccum", 0).flush();
            if (countdownRepeat) {
                getPlatform().scheduleAlarm(2, ClockWallpaper.timerSeconds * 1000L, notified(), false);
                return;
            }
        }
        getPlatform().updateNotification(showNotification, scenario());
    }

    /** A long press: the preset takes the current value, or its default when it already holds it. */
    private void storePreset(int key) {
        // Keys 0 to 4 are the alarm presets and keys 5 to 8 are the countdown presets.
        if (key < 5) {
            // Example: preset 0 holds 6:45 and the face alarm is 6:45, so same is true and the
            // preset goes back to 6:00. If the alarm were 7:15, the preset would take 7:15.
            boolean same = alarmHours[key] == ClockWallpaper.alarmHour && alarmMinutes[key] == ClockWallpaper.alarmMinute;
            alarmHours[key] = same ? DEFAULT_ALARM_HOURS[key] : ClockWallpaper.alarmHour;
            alarmMinutes[key] = same ? DEFAULT_ALARM_MINUTES[key] : ClockWallpaper.alarmMinute;
            prefs.putInteger("presetAlH" + key, alarmHours[key]).putInteger("presetAlM" + key, alarmMinutes[key]);
        } else {
            key -= 5;
            // The same toggle for countdowns: a preset that already holds the face's length
            // returns to its default length.
            countdowns[key] = countdowns[key] == ClockWallpaper.timerSeconds ? DEFAULT_COUNTDOWNS[key] : ClockWallpaper.timerSeconds;
            prefs.putInteger("presetCd" + key, countdowns[key]);
        }
        prefs.flush();
        showPresets();
    }

    /**
     * A tap toggles: the preset's time arms the alarm, and tapping the preset the armed alarm
     * already uses turns the alarm off.
     */
    void selectTime(int i) {
        alarmKeys[i].setVisible(false);
        hourLabel.setVisible(false);
        // Hides the key and the hour label for 300 ms as tap feedback; the show task makes them
        // visible again.
        timer.schedule(new ShowAlarmKeyTask(this, i), 300);
        boolean armed = ClockWallpaper.alarmOn && ClockWallpaper.alarmHour == alarmHours[i]
                && ClockWallpaper.alarmMinute == alarmMinutes[i];
        ClockWallpaper.alarmOn = !armed;
        ClockWallpaper.alarmHour = alarmHours[i];
        ClockWallpaper.alarmMinute = alarmMinutes[i];
        ClockWallpaper.clockMode = MODE_ALARM;
        prefs.putBoolean("b_alarm_on", !armed).putInteger("alHour", alarmHours[i]).putInteger("alMinute", alarmMinutes[i]).flush();
        alarmText = WearPresetsActivity.formatTime(alarmHours[i], alarmMinutes[i], use24HourFormat);
        // When the alarm is disarmed, -1 is passed instead of a delay.
        getPlatform().scheduleAlarm(1, armed ? -1 : msUntil(alarmHours[i], alarmMinutes[i]), notified(), true);
    }

    void selectDuration(int i) {
        countdownKeys[i].setVisible(false);
        durationLabel.setVisible(false);
        timer.schedule(new ShowCountdownKeyTask(this, i), 300);
        // Tapping the preset that is already running stops the countdown; any other tap starts
        // that preset's length from now.
        boolean running = ClockWallpaper.timerRunning && ClockWallpaper.timerSeconds == countdowns[i];
        long ms = countdowns[i] * 1000L;
        ClockWallpaper.timerSeconds = countdowns[i];
        ClockWallpaper.timerStart = System.currentTimeMillis();
        ClockWallpaper.timerAccum = 0;
        ClockWallpaper.timerRunning = !running;
        ClockWallpaper.timerRemainingMs = ms;
        ClockWallpaper.clockMode = MODE_COUNTDOWN;
        prefs.putInteger("i_cdTime_s", countdowns[i]).putBoolean("b_CD_is_running", !running)
                .putLong("lastCDdate", ClockWallpaper.timerStart).putLong("CDaccum", 0).flush();
        // The end shown is now plus the full length, because the countdown has just restarted.
        countdownEndText = formatClock(ms, use24HourFormat);
        // Passes -1 instead of a delay when the tap stopped the countdown.
        getPlatform().scheduleAlarm(2, running ? -1 : ms, notified(), true);
    }

    /** The boot receiver's alarmInfo: 1 alarm, 2 countdown, 3 both with the alarm first, 4 both with the countdown first. */
    private static int scenario() {
        int s = (ClockWallpaper.alarmOn ? 1 : 0) + (ClockWallpaper.timerRunning ? 2 : 0);
        // Example: alarm on and countdown running give 3. If 300000 ms of countdown are left and
        // the alarm is 8 hours away, the countdown comes first and the result is 4.
        return s == 3 && countdownLeft() < msUntil(ClockWallpaper.alarmHour, ClockWallpaper.alarmMinute) ? 4 : s;
    }

    /** The scenario for a scheduled signal's notification, 0 (none) with the notification option off. */
    private static int notified() {
        return showNotification ? scenario() : 0;
    }

    /** ms left of the countdown, as the face counts it. */
    private static long countdownLeft() {
        // Length minus elapsed time, where elapsed is the time since timerStart plus timerAccum.
        // Example: 300 s started 100 s ago with no accumulated time gives 200000. The result goes
        // negative once the countdown has passed its end.
        return ClockWallpaper.timerSeconds * 1000L - (System.currentTimeMillis() - ClockWallpaper.timerStart + ClockWallpaper.timerAccum);
    }

    /** ms until the next hour:minute, tomorrow when it has passed today. */
    private static long msUntil(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long ms = c.getTimeInMillis() - System.currentTimeMillis();
        // A target at or before now is moved to tomorrow. Example: at 7:10, a target of 6:30 gives
        // -40 minutes, and adding a day gives 23 h 20 min.
        return ms > 0 ? ms : ms + 24 * 3600000L;
    }

    private void readBattery() {
        float level = getPlatform().getBatteryLevel();
        // A negative level leaves the last known percentage in place.
        if (level >= 0) ClockWallpaper.batteryPercent = level;
        ClockWallpaper.batteryCharging = charging;
    }

    public static void onSignal(int id) {
        signal = id;
    }

    /** Applies the display settings to the face and saves them where the face and the wallpaper read them. */
    private static void saveSettings() {
        ClockWallpaper.sweepHands = sweepHand;
        ClockWallpaper.threeDCase = threeDCase;
        ClockWallpaper.moonPhases = moonPhase;
        ClockWallpaper.instantHands = instantHands;
        ClockWallpaper.showBatAnalog = showBatteryAnalog;
        ClockWallpaper.showBatDigital = showBatteryDigital;
        ClockWallpaper.blackBackground = blackBackground;
        // Event 5 marks the logo for redrawing when the one-line setting differs from what the
        // face holds.
        handleEvent(5);
        prefs.putBoolean("sweep", sweepHand).putBoolean("case3d", threeDCase).putBoolean("moonPh", moonPhase)
                .putBoolean("instantHands", instantHands).putBoolean("showBatAnalog", showBatteryAnalog)
                .putBoolean("showBatDigital", showBatteryDigital).putBoolean("blackBgnd", blackBackground)
                .putBoolean("logo_oneline", oneLineLogo).putBoolean("algradualvol", gradualVolume).putString("wxCity_0", weatherCities[0])
                .putString("wxCity_1", weatherCities[1]).putInteger("wx_showData", weatherMode);
        setTheme(activeColors[colorIndex]);
        if (platform != null) platform.setStatusBarHidden(hideStatusBar);
    }

    /**
     * Pushes a single changed setting to the face or the platform; event numbers outside 1 to 5 do
     * nothing.
     */
    public static void handleEvent(int event) {
        switch (event) {
            case 1:
                ClockWallpaper.showBatAnalog = showBatteryAnalog;
                break;
            case 2:
                ClockWallpaper.blackBackground = blackBackground;
                break;
            case 3:
                getPlatform().setStatusBarHidden(hideStatusBar);
                break;
            case 4:
                getPlatform().updateNotification(showNotification, scenario());
                break;
            case 5:
                ClockWallpaper.logoDirty = ClockWallpaper.logoOneLine != oneLineLogo;
                ClockWallpaper.logoOneLine = oneLineLogo;
                break;
        }
    }

    public static void setTheme(int argb) {
        ClockWallpaper.applyColor(argb);
        // Saves the colour index and all five active colours along with any puts still pending.
        prefs.putInteger("currColorIdx", colorIndex);
        for (int i = 0; i < 5; i++) prefs.putInteger("colorP" + i, activeColors[i]);
        prefs.flush();
    }

    /**
     * Days of the month's new moons (slots 0-1) and full moons (slots 2-3), 0-based, -1 for none.
     * A phase falls on the day whose moon age passes it before the next midnight.
     */
    public static int[] computeMoonDays(int year, int month) {
        // The month is the Calendar 0-based month; c.clear() leaves the first day at local
        // midnight.
        int[] days = {-1, -1, -1, -1};
        Calendar c = Calendar.getInstance(), utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, 1);
        // moonAge reads the calendar's fields as UT: each local midnight goes through a UTC calendar
        utc.setTimeInMillis(c.getTimeInMillis());
        double age = AstroUtil.LunarCalc.moonAge(utc);
        while (c.get(Calendar.MONTH) == month) {
            int day = c.get(Calendar.DAY_OF_MONTH) - 1;
            c.add(Calendar.DAY_OF_MONTH, 1);
            utc.setTimeInMillis(c.getTimeInMillis());
            double next = AstroUtil.LunarCalc.moonAge(utc);
            // A new moon is detected when the age wraps around (the next midnight's age is
            // smaller). A full moon is detected when the age crosses 14.765. Example: age 29.3 at
            // the 5th's midnight and 0.2 at the 6th's gives a new moon on day index 4.
            int slot = next < age ? 0 : age < 14.765 && next >= 14.765 ? 2 : -1;
            // The first hit of a kind goes into its first slot, and any later hit of that kind
            // goes into the second slot.
            if (slot >= 0) days[days[slot] == -1 ? slot : slot + 1] = day;
            age = next;
        }
        return days;
    }

    /** The clock time ms from now. */
    public static String formatClock(long ms, boolean is24) {
        // Example: at 10:58, 180000 ms gives 11:01.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + ms);
        return WearPresetsActivity.formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), is24);
    }

    /** Writes the weather label per weather mode: temperature, then humidity, then daylight length. */
    void updateWeatherLabel() {
        // Mode 0 is empty, 1 shows the temperature, 2 adds " " + humidity + "%", and 3 adds the
        // daylight text as well. The + operators bind inside the else branch.
        final String text = weatherMode == 0 ? "" : (useFahrenheit ? tempFText : tempCText)
                + (weatherMode >= 2 ? " " + humidity + "%" : "") + (weatherMode == 3 ? " " + daylightText : "");
        // postRunnable sets the label on the render thread, so this may be called from other
        // threads.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                weatherLabel.setText(text);
            }
        });
    }

    void resetWeatherTexts() {
        // Placeholders shown until a weather fetch fills in real values.
        tempCText = "--C";
        tempFText = "--F";
        daylightText = "----";
    }
}
