/*
 * Draws an animated analog chronograph face every frame with libGDX, with five modes: local time,
 * stopwatch, countdown, alarm and world time. It also draws rotating day-of-month and weekday
 * rings, moon icons and a battery indicator. The constructor loads atlas regions and preferences,
 * computes the layout and installs the input processors. Each render reads the clock, picks hand
 * targets by clockMode, eases the animated hand values toward those targets, draws the layered
 * regions back to front and then picks the next frame rate. Most settings are static fields that
 * outside code can change, and flags such as layoutDirty, texturePending and logoDirty are picked
 * up later by render or resume. Touch handlers in the inner classes toggle edit mode, switch
 * modes, and move or scale the face; updateLayout recomputes every derived position after offsetX,
 * offsetY or scale changes.
 */
package app.clock;

import astro.AstroUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.Calendar;
import java.util.Locale;

/**
 * Of the libGDX Screen callbacks, only render, resize, resume and dispose do work; show, hide and
 * pause are left empty.
 */
public class ClockWallpaper implements Screen {
    /**
     * When true, render draws the side buttons, the outer ring with lugs, the fake crown region
     * and the darkening button highlight, even outside edit mode.
     */
    public static boolean showDecorationButtons = false;
    /**
     * Set by the static resetPosition, which has no instance to update; the next render clears it
     * and calls updateLayout, so new offsets and scale reach the hit rectangles and hand
     * positions.
     */
    private static boolean layoutDirty = false;
    /**
     * In edit mode, a tap on the app or settings button calls this listener through getListener
     * without a null check, so setListener has to run before such a tap.
     */
    private static ClockListener listener = null;
    // --- mode presets ---
    private static final int MODE_COUNT = 5;
    /**
     * The order of these values is the order in which shiftMode cycles, wrapping from 4 back to 0
     * and from 0 to 4; render turns the mode hand by mode times cdDisplayScale, which is 72
     * degrees per mode.
     */
    private static final int MODE_LOCAL = 0, MODE_STOPWATCH = 1, MODE_COUNTDOWN = 2, MODE_ALARM = 3, MODE_WORLDTIME = 4;
    /**
     * The active pair is switched by updateMoonRegions between the normal and the black variants
     * to match the face background.
     */
    private static TextureRegion moonNewRegion, moonNewBlackRegion, moonFullRegion, moonFullBlackRegion, activeMoonNew, activeMoonFull;
    private static Preferences prefs;
    /**
     * An absolute file path; render loads it as the photo background while texturePending is set
     * and showBackground is true.
     */
    public static String bgImagePath = "";
    private static Texture bgTexture = null;
    private static Sprite bgSprite = null;
    /**
     * The constructor sets this to true; render clears it after one load attempt, but only on
     * frames where showBackground is true.
     */
    public static boolean texturePending;
    /**
     * resume checks this and, when set, reselects faceRegion from logoOneLine, so an outside
     * change to the logo style takes effect on the next resume.
     */
    public static boolean logoDirty;
    /**
     * Used as the GL clear color only when backgroundType is 0; the gradient and photo types draw
     * over the cleared buffer instead.
     */
    public static Color backgroundColor = Color.valueOf("00000000");
    public static boolean showBackground = false;
    // 70 means: use the device's own UTC offset
    static float wtDeltaHours = 70;
    boolean hideAppButtonOnce;
    // styles
    static boolean sweepHands;
    static boolean moonPhases;
    /**
     * resume sets resetPending when this is true, so every animated hand jumps straight to its
     * target instead of easing there.
     */
    static boolean instantHands;
    static boolean alarmOn = false;
    static int alarmHour = 0;
    static int alarmMinute = 0;
    private static BitmapFont digitFont;
    /**
     * Read from and written to prefs under "LWPclockmode"; render uses it both as the switch key
     * and as the target of modeHandAnim.
     */
    static int clockMode = MODE_LOCAL;
    private final float targetFps = 60F;
    private final int FPS = 60;
    private final int monthDays = 12, dayHours = 24;
    private final int msPerSecond = 1000, msPerMinute = 60000, secPerHour = 3600, secPerDay = 86400;
    private final float msFloat = 1000F;
    private final int touchFrames = 6;
    private final int idleFrames = 30;
    private final int fadeFrames = 15;
    private final int slideFrames = 35;
    // degrees per step of the 35-field day rings
    private final float sweepRatio = 10.285714F;
    private final float easeFactor = 0.97f, easeEpsilon = 0.01f;
    private final float maxSlide = 35;
    private final int idleFps = 5;
    private final int busyFps = 40;
    private final int hourTicks = 6;
    private final int cdRepeatTicks = 4;
    private final int alarmOffTicks = 14;
    private final int dayDigits = 16;
    private final int touchMinFrames = 5;
    private final int cdStartFrame = 0;
    // --------------------------
    // "settings" (changeable by touch/tap)
    public static int colorIndex, backgroundArgb, backgroundType;
    public static int gradientTopArgb, gradientBottomArgb;
    static boolean threeDCase, nightMode, useColorTint, showBatAnalog, showBatDigital, blackBackground, logoOneLine;
    public static boolean locked, touchToggle, batteryCharging;
    /**
     * Set from outside; the digital label rounds it to a whole number and the analog battery hand
     * turns -3 degrees per percent.
     */
    public static float batteryPercent = 0;
    /**
     * hourColor tints highlights and hands; hourShadowColor is kept as its RGB inverse by
     * applyColor, and the constructor sets its alpha to 0.
     */
    static Color hourColor = Color.valueOf("00000000"),
            hourShadowColor = Color.valueOf("00000000");
    /**
     * Five ARGB8888 values, read from prefs only when showBackground is true; otherwise just slot
     * 0 is filled, from palette entry 0.
     */
    private static int[] colorSlots = new int[5];
    // -------------------------
    // STOPWATCH stuff
    static long stopwatchStart, stopwatchAccum;
    static boolean stopwatchRunning = false;
    /**
     * These are display values in hand units: swSecondsFrac is seconds within the minute,
     * swMinutes adds whole tens of seconds, swHours adds swMinutes/60, and swSeconds drives the
     * small 20-step hand.
     */
    static float swSeconds = 0, swSecondsFrac = 0, swMinutes = 0, swHours = 0;
    // COUNTDOWN stuff
    static long timerStart, timerAccum;
    static boolean timerRunning = false, timerRepeat = false;
    static int timerSeconds = 5 * 60;
    static float cdSeconds = 0, cdMinutes = 0, cdHours = 0;
    static long timerRemainingMs = 0;
    // -----------------
    // other stuff
    public static float offsetX = 0, offsetY = 0,
            defaultScale = 0.62f,
            scale = defaultScale;
    /**
     * The scale a pinch starts from; touchUp copies the current scale into it, but only while
     * dragging or locked, so each pinch builds on the last committed size.
     */
    private float savedScale = defaultScale;
    /**
     * Each pinch clamps the new scale into the range minScale to maxScale.
     */
    private final float maxScale = 1.8f;
    private final float minScale = 0.1f;
    // -----------------
    private TextureRegion faceRegion, faceBgRegion, faceBg3dRegion, faceBgBlackRegion, faceMainRegion,
            faceMainOneLineRegion, faceMainHilitesRegion, outerRingRegion, outerRingLRegion,
            outerRing3dRegion, outerRing3dLRegion, btnAppRegion, btnSpRegion, btnSpOnRegion, btnLwpSettingsRegion, buttonLRegion,
            button3dARegion, button3dBRegion, buttonCHilitesRegion, button3dCHilitesRegion,
            btnFakeCsdRegion, btnFake3dCsdRegion, ringDaywNohilitesRegion, ringDaywHilitesRegion,
            ringDays31Region, handModesRegion, handH24SunRegion, handM24Region, handHourRegion,
            handMinRegion, handSecWhiteRegion, handSecShdwRegion, batBugRegion;
    /**
     * Per-layer multiples of scale, all recomputed in updateLayout; each region is drawn with its
     * own factor around the face centre.
     */
    private float faceScale, dialScale, hourTickScale, ringScale, handleScale, redDotScale, doubleScale,
            handScale, secHandScale, crownScale, secCircleScale;
    private float modeHandX, modeHandY, cdHandY, subBtnX, subBtnY;
    private float modeBtnX, modeBtnY, modeBtn2X, modeBtn2Y, alarmBtnX, alarmBtnY, alarmBtn2X, alarmBtn2Y;
    private float batX, batY, batWidth, batHeight, fakeX, fakeY, fakeWidth, fakeHeight;
    private float hourHandWidth, hourHandHeight, moonSize;
    private Stage stage;
    private TextureAtlas atlas;
    private OrthographicCamera camera;
    private int virtualWidth, virtualHeight;
    private TextureRegion whiteRegion;
    /**
     * A white texture stretched over the screen; its vertex colors, set in applyGradient, turn it
     * into the gradient background.
     */
    private FaceSprite whiteSprite;
    private int faceWidth, buttonWidth;
    private SpriteBatch batch;
    /**
     * Integer half-sizes and pivot points in region pixels, used as origins so the regions rotate
     * and scale around the face centre.
     */
    private Offset faceHalf, handleSize, dialSize, secHandOrigin, secTailOrigin, minHandOrigin,
            hourHandOrigin, moonOrigin, crownOrigin;
    // -----------------------
    private InputHandler inputHandler;
    private InputMultiplexer inputMux;
    private GestureHandler gestureHandler;
    /**
     * Minus the device offset from UTC, in hours, DST included; at UTC+2 it is -2, so adding it to
     * the local hour gives the UTC hour.
     */
    private float tzOffsetHours;
    // editStuff
    private boolean editMode = false;
    private boolean dragActive = false;
    private boolean panning = false;
    private boolean touched = false;
    boolean resetPending;
    private long lastEditMs = 0;
    private long lastDragMs = 0;
    /**
     * render ends drag mode 3000 ms after the last drag, then restarts the edit timer, and ends
     * edit mode 3000 ms after the last edit action.
     */
    private final long editTimeoutMs = 3000;
    private final long idleTimeoutMs = 3000;
    /**
     * Multipliers on the mode button positions: 1 is at rest, and 0.97 after a touch; render's
     * fade loop raises them back.
     */
    private float modeBtnPress = 1f;
    private float modeBtn2Press = 1f;
    /**
     * render sleeps so that frames come about 1000/frameRate ms apart, then sets this to busyFps
     * or idleFps at the end of each frame.
     */
    private int frameRate = 5;
    private long nowMs, lastTouchTime, idleMs;
    /**
     * Four day positions for the moon icons; -1 means no icon. Entries 0 and 1 use the new-moon
     * region, 2 and 3 the full-moon region.
     */
    private int[] lapTimes = new int[4];
    private String batteryLabel = "";
    private Calendar calendar = Calendar.getInstance();
    private int secondOfMinute;
    private boolean showBattery, showCharge, monthChanged;
    private float batteryLevel;
    // animated hand values (approach their targets step by step)
    private float secAnim = 0, minAnim = 0, hourAnim = 0, subMinuteAnim = 0, subHourAnim = 0;
    /**
     * The day rings start at position 15, so after launch they sweep to the current date in .15
     * steps instead of appearing there at once.
     */
    private float dayAnim = monthDays + 3, weekdayRingAnim = monthDays + 3, dayFraction = 0, smallHandAnim = 0;
    /**
     * lastMonth starts at -1, so the first new second sets monthChanged; the moon days are then
     * computed on the following second.
     */
    private int lastSecond = 0, lastMonth = -1;
    /**
     * firstTimerFrame lets the countdown hands be computed once even while the timer is stopped;
     * camOffset is read from prefs with the color settings.
     */
    private boolean redraw = false, portrait = true, viewportNeeded = true, firstTimerFrame = true, camOffset = false;
    private int monthIndex = 0, lastDayOfYear = -1;
    /**
     * 360/5 gives 72 degrees of mode-hand turn per mode.
     */
    private float cdDisplayScale = 360 / 5F;
    private float modeHandAnim = clockMode;
    /**
     * A nonzero value adds a quarter mode, 18 degrees, to the mode hand angle; it starts at
     * cdStartFrame, which is 0.
     */
    private int cdFlag = cdStartFrame;
    private int touchHoldCount = 0;
    private boolean animating = false;
    private long frameDeltaMs = 0, lastFrameMs = 0;
    /**
     * Hit areas in camera units; updateLayout rebuilds them with the current scale and offsets,
     * and contains treats a null rectangle as a miss.
     */
    private Rectangle nextModeRegion;
    private Rectangle prevModeRegion;
    private Rectangle appButtonRegion;
    private Rectangle dragButtonRegion;
    private Rectangle dragButtonRegion2;
    private Rectangle settingsButtonRegion;

    public ClockWallpaper() {
        // Set before the first render so that a configured photo background is loaded on the first
        // frame where showBackground holds.
        texturePending = true;
        atlas = new TextureAtlas(Gdx.files.internal("cronosurf_all.atlas"));
        faceBgRegion = atlas.findRegion("facebg_p0");
        faceBg3dRegion = atlas.findRegion("facebg3d_p0");
        faceBgBlackRegion = atlas.findRegion("facebg_black");
        faceMainRegion = atlas.findRegion("faceMain_nohilites");
        faceMainOneLineRegion = atlas.findRegion("faceMain_nohilites_oneline");
        faceMainHilitesRegion = atlas.findRegion("faceMain_hilites");
        outerRingRegion = atlas.findRegion("outerring_clean");
        outerRingLRegion = atlas.findRegion("outerring_L");
        outerRing3dRegion = atlas.findRegion("outerring3d_clean");
        outerRing3dLRegion = atlas.findRegion("outerring3d_L");
        btnAppRegion = atlas.findRegion("bn_app");
        btnSpRegion = atlas.findRegion("bn_sp");
        btnSpOnRegion = atlas.findRegion("bn_sp_on");
        btnLwpSettingsRegion = atlas.findRegion("bn_lwp_settings");
        buttonLRegion = atlas.findRegion("button_l");
        button3dARegion = atlas.findRegion("button3d_a");
        button3dBRegion = atlas.findRegion("button3d_b");
        buttonCHilitesRegion = atlas.findRegion("button_c_hilites");
        button3dCHilitesRegion = atlas.findRegion("button3d_c_hilites");
        btnFakeCsdRegion = atlas.findRegion("bn_fake_CSD");
        btnFake3dCsdRegion = atlas.findRegion("bn_fake3d_CSD");
        ringDaywNohilitesRegion = atlas.findRegion("ring_dayw_nohilites");
        ringDaywHilitesRegion = atlas.findRegion("ring_dayw_hilites");
        ringDays31Region = atlas.findRegion("ring_days31");
        moonNewRegion = atlas.findRegion("moon_new");
        moonFullRegion = atlas.findRegion("moon_full");
        moonNewBlackRegion = atlas.findRegion("moon_new_black");
        moonFullBlackRegion = atlas.findRegion("moon_full_black");
        handModesRegion = atlas.findRegion("handModes");
        handH24SunRegion = atlas.findRegion("handH24.sun");
        handM24Region = atlas.findRegion("handM24");
        handHourRegion = atlas.findRegion("hand_hour");
        handMinRegion = atlas.findRegion("hand_min");
        handSecWhiteRegion = atlas.findRegion("hand_sec_white");
        handSecShdwRegion = atlas.findRegion("hand_sec_shdw");
        batBugRegion = atlas.findRegion("batbug");
        stage = new Stage();
        camera = new OrthographicCamera();
        virtualWidth = 480;
        virtualHeight = 800;
        // prefs must exist before loadPrefs, and loadPrefs must run before faceRegion is used: it
        // chooses faceRegion from logoOneLine, and faceWidth is read from faceRegion below.
        prefs = Gdx.app.getPreferences("cronosurf-conf");
        loadPrefs();
        // Applies the saved color slot once the slots are loaded; the shadow alpha is then forced
        // to 0.
        applyColor(colorSlots[colorIndex]);
        hourShadowColor.a = 0f;
        whiteRegion = new TextureRegion(new Texture("white.png"));
        // whiteSprite has to exist before resizeViewport, because applyGradient positions it
        // there.
        whiteSprite = new FaceSprite(whiteRegion);
        faceWidth = faceRegion.getRegionWidth();
        buttonWidth = buttonLRegion.getRegionWidth();
        batch = new SpriteBatch();
        // faceHalf is the centre of the square face, handleSize gives the edit-button sizes, and
        // dialSize is the centre of a side button region.
        faceHalf = new Offset(faceWidth / 2, faceWidth / 2);
        handleSize = new Offset(faceWidth / 6, faceWidth / 12);
        dialSize = new Offset(buttonWidth / 2, buttonWidth / 2);
        // The hands pivot a quarter of the region height above their bottom edge; the second-hand
        // region size is also used as the draw size for the hour and minute hands.
        secHandOrigin = new Offset(handSecWhiteRegion.getRegionWidth() / 2, handSecWhiteRegion.getRegionHeight() / 4);
        hourHandWidth = handSecWhiteRegion.getRegionWidth();
        hourHandHeight = handSecWhiteRegion.getRegionHeight();
        secTailOrigin = new Offset(handSecShdwRegion.getRegionWidth() / 2, handSecShdwRegion.getRegionHeight() / 4);
        minHandOrigin = new Offset(handModesRegion.getRegionWidth() / 2, handModesRegion.getRegionHeight() / 2);
        hourHandOrigin = new Offset(handH24SunRegion.getRegionWidth() / 2, handH24SunRegion.getRegionHeight() / 2);
        moonSize = 32f;
        // The y values are distances from the face centre as fractions of the face width; draws
        // use -y as the origin so these icons orbit the face centre.
        crownOrigin = new Offset(batBugRegion.getRegionWidth() / 2, (int) (faceWidth * .36f));
        moonOrigin = new Offset(moonFullRegion.getRegionWidth() / 2, (int) (faceWidth * .622f));
        // load bitmap font
        digitFont = new BitmapFont(Gdx.files.internal("dseg7.fnt"));
        digitFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        digitFont.setColor(hourColor);
        resizeViewport();
        updateLayout();
        // init CD time
        updateCountdownDisplay();
        tzOffsetHours = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6e6f;
        // With vsync off, the Thread.sleep in render is what limits the frame rate.
        Gdx.graphics.setVSync(false);
        inputHandler = new InputHandler();
        gestureHandler = new GestureHandler();
        inputMux = new InputMultiplexer();
        // InputHandler comes first, and all its methods return false, so the GestureDetector also
        // receives every event.
        inputMux.addProcessor(inputHandler);
        inputMux.addProcessor(new GestureDetector(gestureHandler));
        Gdx.input.setInputProcessor(inputMux);
        // No moon icons are drawn until render fills lapTimes after a month change.
        for (int i = 0; i < lapTimes.length; i++) {
            lapTimes[i] = -1;
        }
    }

    private static ClockListener getListener() {
        return listener;
    }

    /**
     * Restores mode, alarm, world-time, stopwatch, countdown, style, color and position settings
     * from prefs, and derives the stopwatch display values so that the hands start in the right
     * place.
     */
    private void loadPrefs() {
        clockMode = prefs.getInteger("LWPclockmode", MODE_LOCAL);
        alarmOn = prefs.getBoolean("b_alarm_on", false);
        alarmHour = prefs.getInteger("alHour", 0);
        alarmMinute = prefs.getInteger("alMinute", 0);
        wtDeltaHours = prefs.getFloat("WTdeltaHours_f", 70);
        stopwatchRunning = prefs.getBoolean("b_SW_is_running", false);
        stopwatchStart = prefs.getLong("lastSWdate", 0);
        long now = System.currentTimeMillis();
        // Example: if the saved start was 13 h ago, the elapsed time modulo 12 h is 1 h, so
        // stopwatchStart becomes now minus 1 h.
        if (stopwatchStart > now) // start lies in the future
            stopwatchStart = now;
        else // keep the elapsed time within 12 hours
            stopwatchStart = now - (now - stopwatchStart) % 43200000L;
        stopwatchAccum = prefs.getLong("SWaccum", 0);
        if (stopwatchAccum < 0) stopwatchAccum = 0;
        else stopwatchAccum %= 43200000L;
        // Seconds within the minute, with their fraction; 155,000 ms gives 35.0.
        swSecondsFrac = (stopwatchAccum % msPerMinute) / msFloat;
        // Twentieths of a second, rounded, for the small hand; 1,940 ms gives round(940/50) = 19.
        swSeconds = Math.round(stopwatchAccum % msPerSecond / 50F);
        // Whole minutes plus completed tens of seconds: 155,000 ms gives floor(2.58) = 2, plus
        // (35-5)/60 = 0.5, so 2.5.
        swMinutes = (float) Math.floor(stopwatchAccum / msFloat % secPerHour / 60f) + (swSecondsFrac - swSecondsFrac % 10) / 60;
        swHours = (float) Math.floor(stopwatchAccum / msFloat % secPerDay / secPerHour) + swMinutes / 60;
        timerRepeat = prefs.getBoolean("b_CD_repeat", false);
        timerSeconds = prefs.getInteger("i_cdTime_s", 5 * 60);
        timerRunning = prefs.getBoolean("b_CD_is_running", false);
        timerStart = prefs.getLong("lastCDdate", 0);
        timerAccum = prefs.getLong("CDaccum", 0);
        // The time left when the countdown is restored: the full duration minus the saved
        // accumulated time.
        timerRemainingMs = timerSeconds * 1000 - timerAccum;
        // Color slots and camOffset are restored only when showBackground is true; otherwise slot
        // 0 and index 0 fall back to the first palette entry.
        if (showBackground) {
            colorIndex = prefs.getInteger("currColorIdx", 0);
            colorSlots[0] = prefs.getInteger("colorP0", ClockGame.palette[0]);
            colorSlots[1] = prefs.getInteger("colorP1", ClockGame.palette[1]);
            colorSlots[2] = prefs.getInteger("colorP2", ClockGame.palette[2]);
            colorSlots[3] = prefs.getInteger("colorP3", ClockGame.palette[3]);
            colorSlots[4] = prefs.getInteger("colorP4", ClockGame.palette[4]);
            camOffset = prefs.getBoolean("camIsOffset", false);
        } else {
            colorIndex = 0;
            colorSlots[0] = ClockGame.palette[0];
        }
        // --------------
        sweepHands = prefs.getBoolean("sweep", true);
        threeDCase = prefs.getBoolean("case3d", true);
        moonPhases = prefs.getBoolean("moonPh", true);
        instantHands = prefs.getBoolean("instantHands", true);
        showBatAnalog = prefs.getBoolean("showBatAnalog", false);
        showBatDigital = prefs.getBoolean("showBatDigital", false);
        blackBackground = prefs.getBoolean("blackBgnd", false);
        logoOneLine = prefs.getBoolean("logo_oneline", false);
        // Picks the one-line or the multi-line logo face; resume repeats this when logoDirty is
        // set.
        faceRegion = logoOneLine ? faceMainOneLineRegion : faceMainRegion;
        offsetY = prefs.getFloat("dY", 0F);
        offsetX = prefs.getFloat("dX", 0F);
        // Both are set so that the first pinch starts from the saved size.
        scale = savedScale = prefs.getFloat("szFactMain", defaultScale);
        bgImagePath = prefs.getString("bgImagePath", "");
        // Matches the moon regions to the saved blackBackground setting.
        updateMoonRegions();
    }

    /**
     * Restarts the countdown from its full duration at the current time; render calls it when a
     * repeating timer reaches zero.
     */
    private void resetCountdown() {
        timerAccum = 0;
        timerStart = System.currentTimeMillis();
        updateCountdownDisplay();
        timerRemainingMs = timerSeconds * 1000L;
    }

    /**
     * Writes only the position and scale, then flushes them to storage.
     */
    private static void savePrefs() {
        prefs.putFloat("dY", offsetY);
        prefs.putFloat("dX", offsetX);
        prefs.putFloat("szFactMain", scale);
        prefs.flush();
    }

    /**
     * Rebuilds the stage and derives the virtual size from the screen's aspect ratio: the width is
     * fixed at 480 in portrait and the height at 455 in landscape.
     */
    private void resizeViewport() {
        stage.dispose();
        stage = new Stage();
        int widthOfScreen = (int) stage.getWidth();
        int heightOfScreen = (int) stage.getHeight();
        portrait = widthOfScreen > heightOfScreen ? false : true;
        if (portrait) {
            this.virtualWidth = 480;
            // Example: a 1080x2400 screen gives 480 x (480*2400/1080) = 480x1066 in integer math.
            this.virtualHeight = this.virtualWidth * heightOfScreen / widthOfScreen;
        } else {
            this.virtualHeight = 455;
            // Example: a 2400x1080 screen gives (455*2400/1080) x 455 = 1011x455.
            this.virtualWidth = this.virtualHeight * widthOfScreen / heightOfScreen;
        }
        applyGradient();
        // The stage viewport is set on the first call only, because viewportNeeded stays false
        // afterwards.
        if (viewportNeeded) {
            viewportNeeded = false;
            stage.setViewport(new ExtendViewport(virtualWidth, virtualHeight));
        }
        stage.getCamera().position.set(virtualWidth / 2f, virtualHeight / 2f, 0);
        camera.setToOrtho(false, virtualWidth, virtualHeight);
        // Moving the camera by half the virtual size puts 0,0 at the screen centre, which all face
        // coordinates assume.
        camera.translate(-virtualWidth / 2f, -virtualHeight / 2f);
    }

    /** The gradient background, sized to the virtual screen. */
    private void applyGradient() {
        // The sprite is 1.2 times the virtual height and centred on 0,0; nothing happens for the
        // other background types.
        if (backgroundType == 1) { // GRADIENT-BACKGROUND
            Color colorA = Color.valueOf("00000000");
            Color colorB = Color.valueOf("00000000");
            Color.argb8888ToColor(colorA, gradientTopArgb);
            Color.argb8888ToColor(colorB, gradientBottomArgb);
            whiteSprite.setBounds(-virtualWidth / 2f, -(virtualHeight * 1.2f) / 2f, virtualWidth, virtualHeight * 1.2f);
            whiteSprite.setGradientColors(colorA, colorB, false);
        }
    }

    /**
     * Sets the countdown hands from the full duration; 330 s gives cdSeconds 30, cdMinutes 5 +
     * 30/60 = 5.5 and cdHours 330/3600, about 0.092.
     */
    private void updateCountdownDisplay() {
        int seconds = timerSeconds;
        cdSeconds = seconds % 60;
        float wholeMinutes = (int) Math.floor(seconds % secPerHour / 60f);
        cdMinutes = wholeMinutes + (cdSeconds - (cdSeconds % 10)) / 60f;
        cdHours = timerSeconds / 3600f;
    }

    /**
     * The black variants are used when the face background is black, which is the case in
     * blackBackground or nightMode.
     */
    private static void updateMoonRegions() {
        if (!blackBackground && !nightMode) {
            activeMoonNew = moonNewRegion;
            activeMoonFull = moonFullRegion;
        } else {
            activeMoonNew = moonNewBlackRegion;
            activeMoonFull = moonFullBlackRegion;
        }
    }

    @Override
    public void render(float delta) {
        // Only the solid type sets the clear color; for the other types the buffer is cleared with
        // whatever clear color is currently set.
        if (backgroundType == 0) {
            Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // On failure the stack trace is printed and any earlier texture stays in use; the new
        // texture replaces the old one only after it loads.
        if (showBackground && texturePending) {
            texturePending = false;
            if (bgImagePath != null && bgImagePath.length() != 0) {
                try {
                    Texture loaded = new Texture(Gdx.files.absolute(bgImagePath));
                    if (bgTexture != null) bgTexture.dispose();
                    bgTexture = loaded;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bgTexture != null) {
                    bgSprite = new Sprite(bgTexture);
                    // The sprite is centred on 0,0 and scaled by the virtual height over the image
                    // height (the width ratio in landscape); a 1000 px tall image on a 1066-tall
                    // portrait screen gets 1.066.
                    bgSprite.setPosition(-bgSprite.getWidth() / 2, -bgSprite.getHeight() / 2);
                    if (virtualHeight >= virtualWidth) {
                        bgSprite.setScale(virtualHeight / bgSprite.getHeight());
                    } else {
                        bgSprite.setScale(virtualWidth / bgSprite.getWidth());
                    }
                }
            }
        }
        // Layout changes made by the static resetPosition are applied here, before anything is
        // drawn.
        if (layoutDirty) {
            layoutDirty = false;
            updateLayout();
        }
        camera.update();
        nowMs = System.currentTimeMillis();
        frameDeltaMs = nowMs - lastFrameMs;
        lastFrameMs = nowMs;
        // throttle to the current frame rate
        final int sleepTime = (1000 / frameRate) - (int) frameDeltaMs;
        // A negative value means the frame is already late; the upper bound skips the very first
        // frame, where lastFrameMs is still 0.
        if (sleepTime > 0 && sleepTime < 1000)
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                System.out.println("LWP: Error in sleepTime logic");
                e.printStackTrace();
            }
        batch.setProjectionMatrix(camera.combined);
        redraw = false;
        // A fresh Calendar each frame, so every field read below refers to the current time.
        calendar = Calendar.getInstance();
        secondOfMinute = calendar.get(Calendar.SECOND);
        float secondsToDraw;
        if (sweepHands) {
            if (frameRate == 5) {
                secondsToDraw = secondOfMinute + calendar.get(Calendar.MILLISECOND) / 1000f;
            } else {
                // Quantizes to fifths of a second: 12.73 s gives (int)(0.73*5)/5 = 0.6, so 12.6.
                secondsToDraw = secondOfMinute + (int) (calendar.get(Calendar.MILLISECOND) / 1000f * 5f) / 5f;
            }
        } else {
            secondsToDraw = secondOfMinute;
        }
        // The month check, the battery flags and the label run once per new second rather than on
        // every frame.
        if (secondOfMinute != lastSecond) {
            lastSecond = secondOfMinute;
            // Moon days are computed one second after a month change is seen, and not while a
            // touch hold is counted.
            if (monthChanged && (touchHoldCount == 0)) {
                monthChanged = false;
                lapTimes = ClockGame.computeMoonDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            }
            if (lastMonth != calendar.get(Calendar.MONTH)) {
                lastMonth = calendar.get(Calendar.MONTH);
                monthChanged = true;
            }
            if (showBattery != showBatDigital) {
                showBattery = showBatDigital;
            }
            if (showCharge != showBatAnalog) {
                showCharge = showBatAnalog;
                // Zeroing the animated level makes the battery hand sweep up from 0 when the
                // analog display is switched on.
                batteryLevel = 0;
            }
            if (showBattery) {
                // Example: 87.4 percent while discharging formats as "d87A"; %2.0f rounds to a
                // whole number, padded to two characters.
                batteryLabel = String.format(Locale.US, "%c%2.0fA", batteryCharging ? 'b' : 'd', batteryPercent);
            }
        }
        if (editMode || dragActive) {
            // Ending drag mode refreshes lastEditMs, so edit mode then lasts a further
            // editTimeoutMs.
            if (dragActive && nowMs > lastDragMs + idleTimeoutMs) {
                dragActive = false;
                lastEditMs = nowMs;
            } else if (!dragActive && nowMs > lastEditMs + editTimeoutMs) {
                editMode = false;
            }
        }
        // every new day
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        if (dayOfYear != lastDayOfYear) {
            lastDayOfYear = dayOfYear;
            // Months since January 2000, zero-based: March 2024 gives 24*12+2 = 290. The UTC
            // offset is also refreshed once per day, which picks up DST changes.
            monthIndex = (calendar.get(Calendar.YEAR) - 2000) * 12 + calendar.get(Calendar.MONTH);
            tzOffsetHours = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6e6f;
        }
        // The minute value moves in tens of seconds: at 14:25:37 it is 25 + 30/60 = 25.5, and the
        // hour value is 14 + 25.5/60 = 14.425.
        float minutesToDraw = calendar.get(Calendar.MINUTE) + ((secondsToDraw - (secondsToDraw % 10)) / 60f);
        float hourAngleToDraw = calendar.get(Calendar.HOUR_OF_DAY) + minutesToDraw / 60f;
        // The time left is updated every frame whatever the mode, so a repeating timer keeps
        // restarting even when countdown mode is not shown.
        if (timerRunning) {
            timerRemainingMs = timerSeconds * 1000 - (nowMs - timerStart + timerAccum);
            if (timerRepeat && timerRemainingMs <= 0) {
                resetCountdown();
            }
        }
        float minuteHandToDraw;
        float hourHandToDraw;
        float smallHandToDraw;
        switch (clockMode) {
            case MODE_STOPWATCH:
                if (stopwatchRunning) {
                    // The running elapsed time uses this frame's calendar time rather than nowMs.
                    long swMs = calendar.getTimeInMillis() - stopwatchStart + stopwatchAccum;
                    if (sweepHands) {
                        if (frameRate == 5) {
                            swSecondsFrac = swMs % msPerMinute / msFloat;
                        } else {
                            swSecondsFrac = (int) (swMs % msPerMinute / msFloat * 5f) / 5f;
                        }
                    } else {
                        swSecondsFrac = (float) Math.floor(swMs % msPerMinute / msFloat);
                    }
                    swSeconds = 0;
                    float swSecs = swMs / msFloat;
                    swMinutes = (float) Math.floor(swSecs % 3600f / 60f) + (swSecondsFrac - (swSecondsFrac % 10)) / 60f;
                    swHours = (float) Math.floor(swSecs % 86400f / 3600f) + swMinutes / 60f;
                } else {
                    if (!sweepHands)
                        swSecondsFrac = (int) (stopwatchAccum % msPerMinute / msFloat * 5f) / 5f;
                    // When stopped, the small hand shows the stored fraction of a second, in
                    // twentieths.
                    swSeconds = Math.round(stopwatchAccum % msPerSecond / 50f);
                }
                smallHandToDraw = swSeconds;
                secondsToDraw = swSecondsFrac;
                minuteHandToDraw = swMinutes;
                hourHandToDraw = swHours;
                break;
            case MODE_COUNTDOWN:
                // Hand values are recomputed only while running, or once on the first frame; at
                // zero or below, every countdown hand is set to 0.
                if (timerRunning || firstTimerFrame) {
                    firstTimerFrame = false;
                    long remainingMs = timerRemainingMs;
                    if (remainingMs > 0) {
                        if (sweepHands) {
                            if (frameRate == 5) {
                                cdSeconds = (int) remainingMs % msPerMinute / msFloat;
                            } else {
                                cdSeconds = (int) ((int) remainingMs % msPerMinute / msFloat * 5f) / 5f;
                            }
                        } else {
                            // Without sweep, the seconds round up: 12,300 ms left shows 13.
                            cdSeconds = (int) Math.ceil(remainingMs % msPerMinute / msFloat);
                        }
                        float wholeMinutes = (int) Math.floor(timerRemainingMs / msFloat % 3600f / 60f);
                        cdMinutes = wholeMinutes + (cdSeconds - (cdSeconds % 10)) / 60f;
                        cdHours = (int) timerRemainingMs / msFloat / 3600f;
                    } else {
                        cdHours = 0;
                        cdMinutes = 0;
                        cdSeconds = 0;
                    }
                }
                secondsToDraw = cdSeconds;
                minuteHandToDraw = cdMinutes;
                hourHandToDraw = cdHours;
                // The small hand shows position 4 (72 degrees) when repeat is on and 6 (108
                // degrees) when it is off.
                smallHandToDraw = timerRepeat ? 4 : 6;
                break;
            case MODE_LOCAL:
            case MODE_ALARM:
            case MODE_WORLDTIME:
                // The small hand shows 16 (288 degrees) with the alarm on and 14 (252 degrees)
                // with it off; in alarm mode the main hands show the alarm time, so 7:30 gives
                // hour 7.5 and minute 30.
                smallHandToDraw = alarmOn ? 16 : 14;
                if (clockMode != MODE_WORLDTIME && clockMode != MODE_LOCAL) {
                    secondsToDraw = idleMs / 3.6e6f;
                    hourHandToDraw = alarmHour + alarmMinute / 60f;
                    minuteHandToDraw = alarmMinute;
                } else {
                    float ofsh = wtDeltaHours;
                    if (ofsh == 70) ofsh = tzOffsetHours;
                    // Example with a +5.5 h offset at 14:25:30: hours = 19.925 and minutes = 30 +
                    // 25.5 = 55.5. With -3.5 h, the minutes are -30 + 25.5 = -4.5, which wraps to
                    // 55.5.
                    float hours = (hourAngleToDraw + ofsh) % 24;
                    float minutes = (ofsh - (int) ofsh) * 60 + minutesToDraw;
                    if (hours < 0) hours += 24;
                    if (minutes < 0) minutes += 60;
                    else if (minutes > 60) minutes %= 60;
                    // main hands show local time and the sub-dials the other zone; world-time mode swaps them
                    if (clockMode == MODE_WORLDTIME) {
                        float swap = minutesToDraw;
                        minutesToDraw = minutes;
                        minutes = swap;
                        swap = hours;
                        hours = hourAngleToDraw;
                        hourAngleToDraw = swap;
                    }
                    // From here on, minuteHandToDraw and hourHandToDraw drive the main hands,
                    // while minutesToDraw and hourAngleToDraw drive the 24-hour sub-dial.
                    minuteHandToDraw = minutesToDraw;
                    minutesToDraw = minutes;
                    hourHandToDraw = hourAngleToDraw;
                    hourAngleToDraw = hours;
                }
                break;
            default:
                minuteHandToDraw = minutesToDraw;
                hourHandToDraw = hourAngleToDraw;
                smallHandToDraw = 0;
                break;
        }
        // The main hour hand turns on a 12-hour dial at 30 degrees per hour, so 14.425 becomes
        // 2.425.
        float hour12 = hourHandToDraw % 12;
        Calendar cal1 = Calendar.getInstance();
        // In world-time mode the date rings follow the other zone, so the calendar is shifted by
        // the same offset in whole minutes.
        if (clockMode == MODE_WORLDTIME) {
            float deltaHours = wtDeltaHours;
            cal1.add(Calendar.MINUTE, (int) ((deltaHours == 70 ? tzOffsetHours : deltaHours) * 60));
        }
        float dayHourFraction = cal1.get(Calendar.HOUR_OF_DAY);
        // The day ring turns half a position early: at 18:00 dayFraction is 0.25, and at 06:00 it
        // is -0.25, so the 1st at 06:00 gives -0.25, which wraps to 34.75.
        dayFraction = ((clockMode == MODE_ALARM ? dayHourFraction + idleMs / 3.6e6f : dayHourFraction) - 12) / dayHours;
        float monDaysAngle = (cal1.get(Calendar.DAY_OF_MONTH) - 1 + dayFraction);
        monDaysAngle = monDaysAngle < 0 ? monDaysAngle + 35 : monDaysAngle;
        // column == weekday, row == week of month
        Calendar cal2 = Calendar.getInstance();
        cal2.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), 1);
        // DAY_OF_WEEK of the month's first day, rotated so that Monday is column 0 and Sunday
        // column 6; a month starting on a Wednesday gives 2, so noon on the 10th gives 2 + 9 = 11.
        int daysToAdd = cal2.get(Calendar.DAY_OF_WEEK) - 1;
        float weekDaysAngle = (daysToAdd == 0 ? 7 : daysToAdd) - 1 + monDaysAngle;
        if (weekDaysAngle > 35) {
            weekDaysAngle -= 35;
        }
        // After a resume with instantHands, every animated value jumps to its target in one frame.
        if (resetPending) {
            resetPending = false;
            modeHandAnim = clockMode;
            subHourAnim = hourAngleToDraw;
            subMinuteAnim = minutesToDraw;
            hourAnim = hour12;
            minAnim = minuteHandToDraw;
            secAnim = secondsToDraw;
            smallHandAnim = smallHandToDraw;
        } else {
            // Each animated value moves toward its target by AstroUtil.wrappedStep with its own
            // step size and modulus (mode 5, hours 24 or 12, minutes and seconds 60, days 35), and
            // snaps to the target once closer than one step. Any step sets redraw, which keeps the
            // busy frame rate.
            if (Math.abs(clockMode - modeHandAnim) >= .1f) {
                redraw = true;
                modeHandAnim += AstroUtil.wrappedStep(modeHandAnim, clockMode, .1f, 5);
            } else {
                modeHandAnim = clockMode;
            }
            if (Math.abs(hourAngleToDraw - subHourAnim) >= 0.2f) {
                redraw = true;
                subHourAnim += AstroUtil.wrappedStep(subHourAnim, hourAngleToDraw, .2f, 24);
            } else {
                subHourAnim = hourAngleToDraw;
            }
            if (Math.abs(minutesToDraw - subMinuteAnim) >= 1) {
                redraw = true;
                subMinuteAnim += AstroUtil.wrappedStep(subMinuteAnim, minutesToDraw, 1, 60);
            } else {
                subMinuteAnim = minutesToDraw;
            }
            if (Math.abs(hour12 - hourAnim) >= .2f) {
                redraw = true;
                hourAnim += AstroUtil.wrappedStep(hourAnim, hour12, .2f, 12);
            } else {
                hourAnim = hour12;
            }
            if (Math.abs(minuteHandToDraw - minAnim) >= 1) {
                redraw = true;
                minAnim += AstroUtil.wrappedStep(minAnim, minuteHandToDraw, 1, 60);
            } else {
                minAnim = minuteHandToDraw;
            }
            if (Math.abs(secondsToDraw - secAnim) > 1) {
                redraw = true;
                secAnim += AstroUtil.wrappedStep(secAnim, secondsToDraw, 1, 60);
            } else {
                secAnim = secondsToDraw;
            }
            // The battery hand is eased only while the analog display is on, with a modulus of
            // 240.
            if (showCharge) {
                if (Math.abs(batteryPercent - batteryLevel) > 1) {
                    redraw = true;
                    batteryLevel += AstroUtil.wrappedStep(batteryLevel, batteryPercent, 1, 240);
                } else {
                    batteryLevel = batteryPercent;
                }
            }
            if (Math.abs(smallHandToDraw - smallHandAnim) > 1) {
                redraw = true;
                smallHandAnim += AstroUtil.wrappedStep(smallHandAnim, smallHandToDraw, 1, 20);
            } else {
                smallHandAnim = smallHandToDraw;
            }
            if (Math.abs(monDaysAngle - dayAnim) >= .15f) {
                redraw = true;
                dayAnim += AstroUtil.wrappedStep(dayAnim, monDaysAngle, .15f, 35);
            } else {
                dayAnim = monDaysAngle;
            }
            if (Math.abs(weekDaysAngle - weekdayRingAnim) >= .15f) {
                redraw = true;
                weekdayRingAnim += AstroUtil.wrappedStep(weekdayRingAnim, weekDaysAngle, .15f, 35);
            } else {
                weekdayRingAnim = weekDaysAngle;
            }
        }
        // ----------------------
        // draw everything
        batch.begin();
        if (backgroundType == 1) { // GRADIENT-BACKGROUND
            whiteSprite.draw(batch);
        } else if (backgroundType == 2 && showBackground) { // PHOTO-BACKGROUND
            if (bgSprite != null) bgSprite.draw(batch);
        }
        if (editMode || showDecorationButtons) {
            if (threeDCase) {
                // Button positions are multiplied by modeBtnPress or modeBtn2Press. A touch sets one
                // of them to 0.97, pulling that button 3% toward the centre as a press. The fade
                // below then moves it back out by 0.01 per frame, which takes 3 frames.
                batch.draw(button3dARegion, -dialSize.x + modeBtnX * modeBtnPress + offsetX, -dialSize.y + modeBtnY * modeBtnPress + offsetY, dialSize.x, dialSize.y, buttonWidth, buttonWidth, handleScale, handleScale, 0);
                batch.draw(button3dBRegion, -dialSize.x + modeBtn2X * modeBtn2Press + offsetX, -dialSize.y + modeBtn2Y * modeBtn2Press + offsetY, dialSize.x, dialSize.y, buttonWidth, buttonWidth, handleScale, handleScale, 0);
                batch.draw(outerRing3dLRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, ringScale, ringScale, 0);
                if (showDecorationButtons) {
                    batch.draw(btnFake3dCsdRegion, offsetX + batX, offsetY + batY, batWidth, batHeight);
                }
            } else {
                batch.draw(buttonLRegion, -dialSize.x + modeBtnX * modeBtnPress + offsetX, -dialSize.y + modeBtnY * modeBtnPress + offsetY, dialSize.x, dialSize.y, buttonWidth, buttonWidth, handleScale, handleScale, -30);
                batch.draw(buttonLRegion, -dialSize.x + modeBtn2X * modeBtn2Press + offsetX, -dialSize.y + modeBtn2Y * modeBtn2Press + offsetY, dialSize.x, dialSize.y, buttonWidth, buttonWidth, handleScale, handleScale, 30);
                batch.draw(outerRingLRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, ringScale, ringScale, 0);
                if (showDecorationButtons) {
                    batch.draw(btnFakeCsdRegion, offsetX + fakeX, offsetY + fakeY, fakeWidth, fakeHeight);
                }
            }
        }
        // A black face background is used in night mode as well as with blackBackground, matching
        // the moon variants chosen in updateMoonRegions.
        if (!blackBackground && !nightMode) {
            if (threeDCase) {
                batch.draw(faceBg3dRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, faceScale, faceScale, 0);
            } else {
                batch.draw(faceBgRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, faceScale, faceScale, 0);
            }
        } else {
            batch.draw(faceBgBlackRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, faceScale, faceScale, 0);
        }
        // In night mode the face is drawn after the tint is set, so the face artwork itself takes
        // hourColor.
        if (!nightMode) {
            batch.draw(faceRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, scale, scale, 0);
        }
        batch.setColor(hourColor);
        // side faces hilites
        batch.draw(faceMainHilitesRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, scale, scale, 0);
        if (nightMode) {
            batch.draw(faceRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, scale, scale, 0);
        }
        // The weekday ring turns by weekdayRingAnim times sweepRatio, one 35-position step per
        // day.
        batch.draw(ringDaywHilitesRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, dialScale, dialScale, weekdayRingAnim * sweepRatio);
        if (showDecorationButtons) {
            // With GL_ZERO for the source and GL_ONE_MINUS_SRC_COLOR for the destination, this
            // region darkens what is already drawn instead of painting over it; standard alpha
            // blending is restored right after.
            batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
            batch.setColor(hourShadowColor);
            if (threeDCase) {
                batch.draw(button3dCHilitesRegion, -dialSize.x + alarmBtn2X + offsetX, -dialSize.y + alarmBtn2Y + offsetY, dialSize.x, dialSize.y, buttonWidth, buttonWidth, redDotScale, redDotScale, 0);
            } else {
                batch.draw(buttonCHilitesRegion, -dialSize.x + alarmBtnX + offsetX, -dialSize.y + alarmBtnY + offsetY, dialSize.x, dialSize.y, buttonWidth, buttonWidth, redDotScale, redDotScale, 35);
            }
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // Depending on useColorTint, the rings are drawn in plain white or tinted with hourColor.
        if (!useColorTint) {
            batch.setColor(Color.WHITE);
        } else {
            batch.setColor(hourColor);
        }
        batch.draw(ringDaywNohilitesRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, dialScale, dialScale, weekdayRingAnim * sweepRatio);
        // The day-of-month ring turns by dayAnim times sweepRatio; the moon icons below use the
        // same angle, offset by their stored day.
        batch.draw(ringDays31Region, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, hourTickScale, hourTickScale, dayAnim * sweepRatio);
        if (showBattery) {
            try {
                digitFont.draw(batch, batteryLabel, scale * -180f + offsetX, scale * -52f + offsetY);
            } catch (Exception e) {
                // a failing label draw must not stop the frame
            }
        }
        for (int i = 0; i < 4; i++) {
            if (moonPhases && lapTimes[i] != -1) {
                TextureRegion moonRegion = (i < 2) ? activeMoonNew : activeMoonFull;
                // Each moon turns around the face centre by (dayAnim - lapTimes[i]) ring steps.
                batch.draw(moonRegion, -moonOrigin.x + offsetX, moonOrigin.y + offsetY, moonOrigin.x, -moonOrigin.y, moonSize, moonSize, secCircleScale, secCircleScale, (dayAnim - lapTimes[i]) * sweepRatio);
            }
        }
        // -72 degrees per mode, plus 18 degrees when cdFlag is nonzero; the minus sign makes
        // rotation clockwise, because libGDX turns positive angles counterclockwise.
        batch.draw(handModesRegion, modeHandX + offsetX, modeHandY + offsetY, minHandOrigin.x, minHandOrigin.y, minHandOrigin.x * 2, minHandOrigin.y * 2, scale, scale, -(modeHandAnim + (cdFlag != 0 ? 0.25f : 0f)) * cdDisplayScale);
        // 18 degrees per unit, 20 units per turn, the scale used by the stopwatch twentieths and
        // the status positions.
        batch.draw(handM24Region, -minHandOrigin.x + offsetX, cdHandY + offsetY, minHandOrigin.x, minHandOrigin.y, minHandOrigin.x * 2, minHandOrigin.y * 2, scale, scale, -smallHandAnim * 18);
        // The 24-hour sub-dial turns 15 degrees per hour; its minute hand turns 6 degrees per
        // minute.
        batch.draw(handH24SunRegion, subBtnX + offsetX, subBtnY + offsetY, hourHandOrigin.x, hourHandOrigin.y, hourHandOrigin.x * 2, hourHandOrigin.y * 2, scale, scale, -subHourAnim * 15);
        batch.draw(handM24Region, subBtnX + offsetX, subBtnY + offsetY, hourHandOrigin.x, hourHandOrigin.y, hourHandOrigin.x * 2, hourHandOrigin.y * 2, scale, scale, -subMinuteAnim * 6);
        batch.draw(handHourRegion, -secHandOrigin.x + offsetX, -secHandOrigin.y + offsetY, secHandOrigin.x, secHandOrigin.y, hourHandWidth, hourHandHeight, handScale, handScale, -hourAnim * 30);
        // The second-hand shadow is shifted 6.4*scale right and down, and drawn at twice the hand
        // scale from a region of a different size.
        batch.draw(handSecShdwRegion, -secTailOrigin.x + scale * 6.4f + offsetX, -secTailOrigin.y - scale * 6.4f + offsetY, secTailOrigin.x, secTailOrigin.y, secTailOrigin.x * 2f, secTailOrigin.y * 4f, secHandScale, secHandScale, -secAnim * 6);
        batch.draw(handMinRegion, -secHandOrigin.x + offsetX, -secHandOrigin.y + offsetY, secHandOrigin.x, secHandOrigin.y, hourHandWidth, hourHandHeight, handScale, handScale, -minAnim * 6);
        // The white second hand gets the tint so that it stands out from its untinted shadow.
        batch.setColor(hourColor);
        batch.draw(handSecWhiteRegion, -secHandOrigin.x + offsetX, -secHandOrigin.y + offsetY, secHandOrigin.x, secHandOrigin.y, hourHandWidth, hourHandHeight, handScale, handScale, -secAnim * 6);
        // While charging, the battery hand is drawn white; otherwise it keeps hourColor and the
        // color is reset to white after it, so the outer ring is drawn untinted in every case.
        if (showCharge) {
            if (batteryCharging) {
                batch.setColor(Color.WHITE);
            }
            batch.draw(batBugRegion, -crownOrigin.x + offsetX, crownOrigin.y + offsetY, crownOrigin.x, -crownOrigin.y, moonSize, moonSize, crownScale, crownScale, -batteryLevel * 3);
            if (!batteryCharging) {
                batch.setColor(Color.WHITE);
            }
        } else {
            batch.setColor(Color.WHITE);
        }
        if (threeDCase) {
            batch.draw(outerRing3dRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, ringScale, ringScale, 0);
        } else {
            batch.draw(outerRingRegion, -faceHalf.x + offsetX, -faceHalf.y + offsetY, faceHalf.x, faceHalf.y, faceWidth, faceWidth, ringScale, ringScale, 0);
        }
        // hideAppButtonOnce hides the app button for the one frame after its tap.
        if (!locked && editMode) {
            if (hideAppButtonOnce) {
                hideAppButtonOnce = false;
            } else {
                batch.draw(btnAppRegion, appButtonRegion.getX(), appButtonRegion.getY(), appButtonRegion.getWidth(), appButtonRegion.getHeight());
            }
            batch.draw(dragActive ? btnSpOnRegion : btnSpRegion, dragButtonRegion.getX(), dragButtonRegion.getY(), dragButtonRegion.getWidth(), dragButtonRegion.getHeight());
            batch.draw(dragActive ? btnSpOnRegion : btnSpRegion, dragButtonRegion2.getX(), dragButtonRegion2.getY(), dragButtonRegion2.getWidth(), dragButtonRegion.getHeight());
            batch.draw(btnLwpSettingsRegion, settingsButtonRegion.getX(), settingsButtonRegion.getY(), settingsButtonRegion.getWidth(), settingsButtonRegion.getHeight());
        }
        batch.end();
        // fading buttons
        if (animating) {
            if (modeBtnPress <= 0.999f) {
                modeBtnPress += 0.01f;
            } else if (modeBtn2Press <= 0.999f) {
                modeBtn2Press += 0.01f;
            } else {
                animating = false;
            }
        }
        // refresh rate adjustment
        frameRate = redraw || touched || animating || (touchHoldCount > 0) ? busyFps : idleFps;
    }

    @Override
    public void resize(int width, int height) {
        resizeViewport();
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        if (instantHands) {
            resetPending = true;
        }
        if (showBackground) {
            digitFont.setColor(hourColor);
        }
        tzOffsetHours = -(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 3.6e6f;
        if (logoDirty) {
            logoDirty = false;
            faceRegion = logoOneLine ? faceMainOneLineRegion : faceMainRegion;
        }
        updateMoonRegions();
        applyGradient();
        Gdx.input.setInputProcessor(inputMux);
    }

    @Override
    public void dispose() {
        // Frees every GPU resource this class created; bgTexture may be null if no photo was ever
        // loaded.
        stage.dispose();
        batch.dispose();
        atlas.dispose();
        whiteRegion.getTexture().dispose();
        digitFont.dispose();
        if (bgTexture != null) bgTexture.dispose();
    }

    private void nextMode() {
        shiftMode(1);
    }

    private void prevMode() {
        shiftMode(-1);
    }

    /**
     * Restores the default position and size and saves them; the layout is rebuilt on the next
     * render through layoutDirty.
     */
    public static void resetPosition() {
        offsetY = 0f;
        offsetX = 0f;
        scale = defaultScale;
        savePrefs();
        layoutDirty = true;
    }

    /**
     * Edges count as inside, and a null rectangle never matches.
     */
    private static boolean contains(Rectangle rectangle, float x, float y) {
        return rectangle != null && rectangle.x <= x && rectangle.x + rectangle.width >= x && rectangle.y <= y && rectangle.y + rectangle.height >= y;
    }

    /**
     * Derives all scale factors, button offsets and hit rectangles from scale; the hit rectangles
     * include offsetX and offsetY, while the draw positions add them at draw time. Example at
     * scale 0.62: nextModeRegion starts at x -239.3, y 62 and is 99.2 by 148.8.
     */
    private void updateLayout() {
        faceScale = 1.225f * scale;
        dialScale = 1.110f * scale;
        hourTickScale = 1.190f * scale;
        ringScale = 1.330f * scale;
        handleScale = 1.220f * scale;
        redDotScale = 1.340f * scale;
        doubleScale = scale * 2;
        handScale = 0.9786f * scale;
        secHandScale = handScale * 2;
        crownScale = 1.260f * scale;
        secCircleScale = 0.9f * scale;
        modeBtnX = -scale * 308;
        modeBtnY = 177 * scale;
        // Tapping the upper-left side button advances the mode; the lower one, prevModeRegion,
        // goes back.
        nextModeRegion = new Rectangle(-scale * 386f + offsetX, 100f * scale + offsetY, scale * 160f, scale * 240f);
        modeBtn2X = -scale * 309;
        modeBtn2Y = -scale * 178;
        prevModeRegion = new Rectangle(-scale * 386f + offsetX, -scale * 330f + offsetY, 160f * scale, scale * 240f);
        alarmBtnX = 296 * scale;
        alarmBtnY = 212 * scale;
        alarmBtn2X = 313 * scale;
        alarmBtn2Y = scale * 185;
        // The app, drag and settings buttons are sized from handleSize, which comes from the face
        // width, so they grow and shrink with the face.
        appButtonRegion = new Rectangle(-handleSize.x * scale + offsetX, -handleSize.y * scale * 8f + offsetY, handleSize.x * 2f * scale, handleSize.y * 2f * scale);
        dragButtonRegion = new Rectangle(handleSize.y * scale * 5f + offsetX, handleSize.y * scale * 5f + offsetY, handleSize.y * 2f * scale, handleSize.y * 2f * scale);
        dragButtonRegion2 = new Rectangle(-handleSize.y * scale * 5f + offsetX, -handleSize.y * scale * 8f + offsetY, handleSize.y * 2 * scale, handleSize.y * 2f * scale);
        settingsButtonRegion = new Rectangle(handleSize.y * scale * 3f + offsetX, -handleSize.y * scale * 8f + offsetY, handleSize.y * 2f * scale, handleSize.y * 2f * scale);
        batX = 265.5f * scale;
        batY = -218f * scale;
        batWidth = 109.439995f * scale;
        batHeight = 456 * scale;
        fakeX = 238 * scale;
        fakeY = -235 * scale;
        fakeWidth = 144.28125f * scale;
        fakeHeight = scale * 513;
        modeHandX = -minHandOrigin.x - scale * 91.43f;
        modeHandY = -minHandOrigin.y + scale * 41.43f;
        cdHandY = -minHandOrigin.y - scale * 111.43f;
        subBtnX = -hourHandOrigin.x + scale * 112.14f;
        subBtnY = -hourHandOrigin.y + scale * 63.57f;
        // The font scale follows the face scale, so the battery label stays in place relative to
        // the face.
        digitFont.getData().setScale(scale * .6452f);
        digitFont.getData().setScale(scale * .573f);
    }

    /**
     * Steps the mode by one, wrapping 4+1 to 0 and 0-1 to 4, and refreshes lastEditMs so that edit
     * mode stays open while modes are being changed.
     */
    private void shiftMode(int n) {
        if (n == 1) clockMode++;
        else if (n == -1) clockMode--;
        if (clockMode >= MODE_COUNT) clockMode = MODE_LOCAL;
        else if (clockMode < MODE_LOCAL) clockMode = MODE_WORLDTIME;
        lastEditMs = System.currentTimeMillis();
    }

    public static void setListener(ClockListener listener) {
        ClockWallpaper.listener = listener;
    }

    /**
     * The shadow color is the RGB inverse of the tint, so red 1,0,0 gives 0,1,1; the shadow alpha
     * is left as it was.
     */
    static void applyColor(int argb) {
        Color.argb8888ToColor(hourColor, argb);
        hourShadowColor.r = 1f - hourColor.r;
        hourShadowColor.g = 1f - hourColor.g;
        hourShadowColor.b = 1f - hourColor.b;
    }

    /**
     * Implemented by outside code that handles taps on the two edit-mode buttons.
     */
    public interface ClockListener {
        void onSettingsButton();

        void onAppButton();
    }

    /**
     * Low-level touch handling: in edit mode it records presses, and its methods return false so
     * that the gesture detector still sees every event.
     */
    public class InputHandler implements InputProcessor {
        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            if (editMode) {
                Vector3 touchPoint = new Vector3();
                touchPoint.set(x, y, 0);
                // Converts screen pixels into camera units centred on 0,0, the space the hit
                // rectangles use.
                camera.unproject(touchPoint);
                lastTouchTime = System.currentTimeMillis();
                if (contains(nextModeRegion, touchPoint.x, touchPoint.y)) {
                    // A press pulls the button in; touchUp starts the recovery that render runs.
                    modeBtnPress = .97f;
                } else if (contains(prevModeRegion, touchPoint.x, touchPoint.y)) {
                    modeBtn2Press = .97f;
                } else if (contains(dragButtonRegion, touchPoint.x, touchPoint.y)) {
                    // Starting a touch on either drag button lets the following pan enable drag
                    // mode.
                    panning = true;
                } else if (contains(dragButtonRegion2, touchPoint.x, touchPoint.y)) {
                    panning = true;
                }
            }
            return false;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            // Every release starts the button recovery and drops the touch state, so the frame
            // rate can fall back to idle.
            animating = true;
            touchHoldCount = 0;
            // The moved position is committed only for a drag made in drag mode or while locked;
            // storing savedScale makes the next pinch start from here.
            if (dragActive || locked) {
                savePrefs();
                savedScale = scale;
            }
            panning = false;
            touched = false;
            return false;
        }

        @Override
        public boolean keyDown(int keycode) {
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            return false;
        }

        @Override
        public boolean mouseMoved(int x, int y) {
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            return false;
        }
    }

    /**
     * Gesture handling for taps, pans and pinches, using the same camera unprojection as the touch
     * handler.
     */
    public class GestureHandler implements GestureDetector.GestureListener {
        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // Marks a touch in progress, which keeps the busy frame rate until touchUp clears it.
            touched = true;
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            Vector3 tapPoint = new Vector3();
            tapPoint.set(x, y, 0);
            camera.unproject(tapPoint);
            // Hit tests run in order and the first match wins; the two drag buttons toggle drag
            // mode and restart the matching timeout.
            if (editMode) {
                if (contains(nextModeRegion, tapPoint.x, tapPoint.y)) {
                    nextMode();
                } else if (contains(prevModeRegion, tapPoint.x, tapPoint.y)) {
                    prevMode();
                } else if (contains(appButtonRegion, tapPoint.x, tapPoint.y)) {
                    dragActive = false;
                    // Hides the app button for the next frame, then hands the tap to the listener.
                    hideAppButtonOnce = true;
                    getListener().onAppButton();
                } else if (contains(dragButtonRegion, tapPoint.x, tapPoint.y)) {
                    dragActive = !dragActive;
                    if (dragActive) {
                        lastDragMs = System.currentTimeMillis();
                    } else {
                        lastEditMs = System.currentTimeMillis();
                    }
                } else if (contains(dragButtonRegion2, tapPoint.x, tapPoint.y)) {
                    dragActive = !dragActive;
                    if (dragActive) {
                        lastDragMs = System.currentTimeMillis();
                    } else {
                        lastEditMs = System.currentTimeMillis();
                    }
                } else if (contains(settingsButtonRegion, tapPoint.x, tapPoint.y)) {
                    getListener().onSettingsButton();
                }
            }
            // a tap near the center toggles edit mode
            if (touchToggle && !locked && (Math.sqrt((tapPoint.x - offsetX) * (tapPoint.x - offsetX) + (tapPoint.y - offsetY) * (tapPoint.y - offsetY)) < 35)) {
                editMode = !editMode;
                if (editMode) {
                    lastEditMs = System.currentTimeMillis();
                } else {
                    dragActive = false;
                }
            }
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            // A pan that began on a drag button switches drag mode on.
            if (panning) {
                dragActive = true;
            }
            if (dragActive || locked) {
                // Movement is halved, and y is subtracted because screen y grows downward: a 40 px
                // drag moves the face 20 units.
                offsetY -= deltaY / 2;
                offsetX += deltaX / 2;
                updateLayout();
                lastDragMs = System.currentTimeMillis();
            }
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointerA, Vector2 initialPointerB, Vector2 pointerA, Vector2 pointerB) {
            // The scale is savedScale times the current finger distance over the starting
            // distance: from 200 to 300 px apart at 0.62 gives 0.93, clamped to the range 0.1 to
            // 1.8.
            if (dragActive || locked) {
                float currentDistance = pointerA.dst(pointerB);
                float initialDistance = initialPointerA.dst(initialPointerB);
                float distanceRatio = (currentDistance / initialDistance);
                scale = savedScale * distanceRatio;
                if (scale < minScale) {
                    scale = minScale;
                } else if (scale > maxScale) {
                    scale = maxScale;
                }
                updateLayout();
                lastDragMs = System.currentTimeMillis();
            }
            return false;
        }

        @Override
        public void pinchStop() {
        }
    }

    /**
     * A sprite whose four vertex colors can be set independently, which produces the gradient.
     */
    private class FaceSprite extends Sprite {
        private FaceSprite(TextureRegion texture) {
            this.setRegion(texture);
        }

        /**
         * Writes packed colors into the vertex color slots. In libGDX's sprite vertex order, false
         * makes a vertical gradient, top color above and bottom color below, and true makes a
         * horizontal one; it must run after setBounds, and a later setColor would overwrite these
         * colors.
         */
        private void setGradientColors(Color topColor, Color bottomColor, boolean clockwise) {
            float[] vertices = this.getVertices();
            float topBits = topColor.toFloatBits();
            float bottomBits = bottomColor.toFloatBits();
            vertices[SpriteBatch.C1] = clockwise ? topBits : bottomBits;
            vertices[SpriteBatch.C2] = topBits;
            vertices[SpriteBatch.C3] = clockwise ? bottomBits : topBits;
            vertices[SpriteBatch.C4] = bottomBits;
        }
    }

    /**
     * An integer x,y pair used for half-sizes and rotation origins in region pixels.
     */
    class Offset {
        private int x, y;

        private Offset(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
