/*
 * Runs the libGDX ClockGame inside an Android activity and connects it to the device. onCreate
 * sets static ClockGame fields (language, alarm mode, device type), places the game view and a
 * logo image in one RelativeLayout, and installs a PlatformBridge that the game calls for toasts,
 * menus, alarms, battery and settings. onResume reads an "alarmInProgress" extra from the current
 * intent, passes it to ClockGame.onSignal and starts listening to the proximity sensor.
 * onSensorChanged then sets ClockGame.alarmStopRequest to 2 when something is near while
 * AlarmManagerBroadcastReceiver.tonePlayer is playing. Most state is shared through static fields
 * of ClockGame and that receiver.
 */
package com.privetro.cronosurf.android;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.clock.ClockGame;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.privetro.cronosurf.pro.R;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AndroidLauncher extends PatchedAndroidApplication implements DataClient.OnDataChangedListener, SensorEventListener {
	ImageView logoView;

	public static boolean quickHelpRequested, quitting;
	static boolean showPrivacyOption;
	static Window mainWindow;
	/**
	 * Alarm id taken from the intent's alarmInProgress extra in onResume; 0 means no alarm is in
	 * progress.
	 */
	static int alarmId; 
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	Resources resources;
	Toast toast;
	/**
	 * Refreshed by onPrepareOptionsMenu each time the menu opens, and read by the Exit item to
	 * choose between going home and asking the game to exit.
	 */
	boolean wallpaperActive;
	RelativeLayout rootLayout;
	private AlarmManagerBroadcastReceiver powerReceiver;
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {}
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) 
		{ 
			// Any reading other than the sensor's maximum range counts as near. For example, with
			// a 5 cm maximum, a reading of 0 stops the alarm and a reading of 5 does not.
			if (event.values[0] != proximitySensor.getMaximumRange())
			{
				MediaPlayer tonePlayer = AlarmManagerBroadcastReceiver.tonePlayer;
				// MediaPlayer.isPlaying throws IllegalStateException when the player is in an
				// invalid state; the empty catch keeps that from escaping the sensor callback.
				try {
					if (tonePlayer!=null)
						if(tonePlayer.isPlaying())
						{
							// Value 2 marks a stop from the proximity sensor, where goToHomeScreen
							// uses 1. The listener is removed at once, so one wave produces only
							// one stop request.
							ClockGame.alarmStopRequest=2;
							sensorManager.unregisterListener(this);
						}
				}
				catch (Exception e){};				
			}
		}
	}
	/**
	 * Set by onResume when an alarm starts, so the next onPause leaves the proximity listener
	 * registered once and clears this flag instead.
	 */
	static boolean sensorListening;

	/**
	 * Adds cs_logo.png from assets as a centered, full-size image. It is added after the game
	 * view, so it is drawn above it. If the asset cannot be opened, the IOException is swallowed
	 * and no logo is shown.
	 */
	private void showLogo()
	{
		try
		{
			logoView = new ImageView(this);

			Drawable d;
			InputStream logoStream = getAssets().open("cs_logo.png");
			d = Drawable.createFromStream(logoStream, null);
			logoStream.close();

			logoView.setImageDrawable(d);
			LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);


			logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			logoView.setLayoutParams(logoParams);

			rootLayout.addView(logoView);

			LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			rootLayout.setLayoutParams(rootParams);
			rootLayout.setGravity(Gravity.CENTER);

		}
		catch (IOException ex)
		{;}
	}
	@SuppressLint("WrongConstant")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Stores the display rotation, a Surface.ROTATION_* value from 0 to 3, in
		// ClockGame.displayRotation.
		ClockGame.displayRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}


	/**
	 * Order matters: requestWindowFeature comes before setContentView, the ClockGame statics are
	 * set before startGameView creates the game, and showLogo runs after startGameView so the logo
	 * sits on top.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources=getResources();
		rootLayout = new RelativeLayout(this);
		mainWindow=this.getWindow();
		final AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

		// From Android 8.0, implicit power connect and disconnect broadcasts are registered at
		// runtime. onDestroy unregisters this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
			intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			powerReceiver = new AlarmManagerBroadcastReceiver();
			this.registerReceiver(powerReceiver, intentFilter);
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ClockGame.extendedMode=true;
		ClockGame.aftDevice=Build.MODEL.contains("AFT");
		sensorManager=  (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		// proximitySensor stays null when the device has no proximity sensor or the service is
		// unavailable.
		if (sensorManager!=null)
			proximitySensor=sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		final String language;
		// Configuration.getLocales exists only from API 24, so older releases use the locale
		// field. Only the first locale is used.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
			Locale currentLocale= getResources().getConfiguration().getLocales().get(0);
			language = currentLocale.getLanguage();
		}
		else language=getResources().getConfiguration().locale.getLanguage();

		// Maps language codes to indexes: "es" gives 2, "de" gives 1, and any other code, such as
		// "fr", gives 0.
		switch (language)
		{
		case"es":
			ClockGame.language=2;
			break;
		case"de":
			ClockGame.language=1;
			break;
		default:
			ClockGame.language=0;
		}

		// Below Lollipop, alarmMode keeps the value ClockGame already holds.
		if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) ClockGame.alarmMode = 5;
		startGameView(cfg);
		showLogo();
		setContentView(rootLayout);

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(audioManager!=null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		}

		// With readAgain set to false, defaults from the settings XML are written only the first
		// time, so values the user has changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);

		// The bridge receives the application context for preferences and intents, but as an inner
		// class it still reaches this activity through its outer instance.
		ClockGame.setPlatform(new PlatformBridge(this.getApplicationContext()));
		ClockGame.hasCompass = this.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_COMPASS);
		// modeslave is read as true when it has never been stored.
		ClockGame.followAppMode =
				PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("modeslave", true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		MenuItem upgradeItem = menu.findItem(R.id.Upgrade);
		upgradeItem.setVisible(!ClockGame.extendedMode);
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * Replaces the stored intent, so the next onResume reads the new alarmInProgress extra instead
	 * of the one the activity was launched with.
	 */
	@Override
	public void onNewIntent (Intent intent) {
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent menuIntent;

		switch (item.getItemId()) {
		case R.id.QuickHelp:	
			ClockGame.showQuickHelp=true;
			break;	
		case R.id.About:

			menuIntent = new Intent(this, CSDialog.class);
			startActivity(menuIntent);
			break;

		// Exit first broadcasts request 101, the same request that stopAlarm sends. It then goes
		// to the home screen if this app's live wallpaper is set; otherwise it sets
		// ClockGame.exitRequest to 2.
		case R.id.Exit:
			menuIntent = new Intent(this, AlarmManagerBroadcastReceiver.class);
			menuIntent.putExtra("requestId", 101);
			this.sendBroadcast(menuIntent);
			if (wallpaperActive)
				goToHomeScreen();
			else 
				ClockGame.exitRequest = 2;


			break;
		case R.id.UserManual:
			menuIntent = new Intent(this, UserManualActivity.class);
			startActivity(menuIntent);
			break;

		case R.id.Upgrade:
			// The store page is this package name with ".pro" appended, and the intent is
			// addressed to the Play Store app package.
			menuIntent = new Intent(Intent.ACTION_VIEW);
			menuIntent.setData(Uri.parse(
					"http://play.google.com/store/apps/details?id="+this.getPackageName()+".pro"));
			menuIntent.setPackage("com.android.vending");
			startActivity(menuIntent);
		}
		return true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Wearable.getDataClient(this).removeListener(this);
		if(sensorListening)
			// keep the proximity listener registered once after a new alarm
			sensorListening=false;
		else
			sensorManager.unregisterListener(this);
	}	

	@Override
	protected void onDestroy() {
		// The receiver is only created on Android 8.0 and later, so it is null on older releases.
		if (powerReceiver != null)
			unregisterReceiver(powerReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		wallpaperActive=isLiveWallpaperSet();
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Wearable.getDataClient(this).addListener(this);
		// Shows the activity over the lock screen, dismisses the keyguard and turns the screen on,
		// so an alarm that launches the activity is visible on a locked device.
		mainWindow.setFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED

				);
		mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{	
			// A missing extra reads as 0.
			alarmId=bundle.getInt("alarmInProgress", 0);
			if (alarmId>0)
			{
				ClockGame.onSignal(alarmId);
				mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			// The extra is removed so a later resume with the same intent does not signal the
			// alarm again.
			getIntent().removeExtra("alarmInProgress");
		}	
		else
			alarmId=0;

		// A new alarm has been activated:
		// listen to the proximity sensor
		if (alarmId>0)
		{
			sensorManager.registerListener(	this,
					proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			sensorListening=true;
		}
		// Read on every resume so a change to the system 12/24-hour setting takes effect when the
		// user returns.
		ClockGame.use24HourFormat=DateFormat.is24HourFormat(this);	

	}
	/** Sends the receiver the stop request, as the Exit menu item does. */
	void stopAlarm()
	{
		Intent stopIntent = new Intent(this, AlarmManagerBroadcastReceiver.class);
		stopIntent.putExtra("requestId", 101);
		sendBroadcast(stopIntent);
	}
	/**
	 * Sets alarmStopRequest to 1 if the alarm tone is playing, then brings up the home screen. The
	 * proximity path sets it to 2 instead.
	 */
	void goToHomeScreen() 
	{
		MediaPlayer tonePlayer = AlarmManagerBroadcastReceiver.tonePlayer;
		if (tonePlayer!=null)
			try
		{
			if(tonePlayer.isPlaying())
				ClockGame.alarmStopRequest=1;
		}
		catch (Exception e)
		{};
		// Launching the HOME category shows the launcher without finishing this activity.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory( Intent.CATEGORY_HOME );
		startActivity(homeIntent);
	}
	/**
	 * Returns true only when a live wallpaper is set and it belongs to this app's package.
	 * getWallpaperInfo returns null when a static wallpaper is in use.
	 */
	boolean isLiveWallpaperSet(){
		WallpaperManager wpm = WallpaperManager.getInstance(this);
		WallpaperInfo wallpaperInfo = wpm.getWallpaperInfo();
		return wallpaperInfo != null && wallpaperInfo.getPackageName().equals(getPackageName());
	}



	/**
	 * initializeForView creates the libGDX view for a new ClockGame, which is given a
	 * LauncherCallback bound to this activity. The view fills rootLayout and is added before the
	 * logo.
	 */
	private void startGameView(AndroidApplicationConfiguration cfg) {
		View gameView = initializeForView(new ClockGame(new LauncherCallback(this)), cfg);

		gameView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
				));
		rootLayout.addView(gameView);
	}

	/**
	 * ClockGame.Platform implementation. Methods that touch the UI hand their work to the main
	 * thread, either through runOnUiThread or through handler. handler is bound to the looper of
	 * the thread that built the bridge, which is the main thread in onCreate.
	 */
	public class PlatformBridge implements ClockGame.Platform {


		Handler handler = new Handler();
		Context context;
		AndroidLauncher launcher = AndroidLauncher.this;
		public PlatformBridge(Context context) {
			this.context=context;	
		}
		@Override
		public void showMessage(final String msg, final boolean longDuration) {
			handler.post(
					new ShowToastTask(this, msg, longDuration)
			);
		}
		@Override
		public void setFullscreen(final boolean fullscreen) {
			runOnUiThread(	
					new NoOpTask(this)
			);	
		}

		@Override
		public boolean isLiveWallpaperSet() {
			return AndroidLauncher.this.isLiveWallpaperSet();

		}
		@Override
		public void openOptionsMenu() {
			runOnUiThread(
					new OpenOptionsMenuTask(this)
			);	
		}
		@Override
		public void sendStopRequest() {
			runOnUiThread(
					new SendRequestBroadcastTask(this)
			);
			sensorManager.unregisterListener(AndroidLauncher.this);
		}
		@Override
		public float getBatteryLevel() {
			Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batteryIntent != null) {
				int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				// BATTERY_PLUGGED_WIRELESS exists only from API 17. charging is updated even
				// when level or scale is missing.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
					ClockGame.charging = 
					( plugged == BatteryManager.BATTERY_PLUGGED_AC ||
					plugged == BatteryManager.BATTERY_PLUGGED_USB ||
					plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS );
				else 
					ClockGame.charging = 
					( plugged == BatteryManager.BATTERY_PLUGGED_AC ||
					plugged == BatteryManager.BATTERY_PLUGGED_USB );	
				if (level >= 0 && scale > 0)
					return 100f * level / scale;
			}
			return -1;
		}
		@Override
		public void finishActivity() {
			handler.post(
					new FinishActivityTask(this)
			);
		}
		@Override
		public void showHint(){

			runOnUiThread(
					new ShowHintDialogTask(this)
			);
		}
		@Override
		public void setKeepScreenOn(final boolean keepOn) {
			runOnUiThread(
					new KeepScreenOnTask(this, keepOn)
			);
		}
		@Override
		public void setStatusBarHidden(final boolean hide) {
			runOnUiThread(
					new FullscreenTask(this, hide)
			);
		}
		@Override
		public void publishColorIndex() {
			runOnUiThread(
					new PublishWaveDataTask(this)
			);
		}
		@Override
		public void updateNotification(final boolean show, final int scenario) {
			runOnUiThread(
					new UpdateNotificationTask(this, scenario, show)
			);	
		}
		@Override
		public void scheduleAlarm(int alarmType, long delayMs, int scenario, boolean alreadyScheduled) {
			handler.post(
					new ScheduleAlarmTask(this, alarmType, delayMs, scenario, alreadyScheduled)
			);
		}
		@Override
		public void openSettings(Color background) {
			// watchMode and oneLineLogo are written to preferences before SettingsActivity starts,
			// so the screen shows the game's current values. apply updates the in-memory
			// preferences at once and writes them to disk in the background.
			final Intent menuIntent = new Intent(context, SettingsActivity.class);
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("andrWatchMode", ClockGame.watchMode);
			editor.putBoolean("onelinelogo", ClockGame.oneLineLogo);
			editor.apply();
			startActivity(menuIntent);
		}

		@Override
		public void openUserManual(final int request) {
			runOnUiThread(
					new StartUserManualTask(this, request)
			);
		}
		@Override
		public void loadSettings() {
			// Each option is read from the default shared preferences. The second argument is the
			// value used when the key has never been stored. andrWatchMode and onelinelogo are the
			// keys that openSettings writes.
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			ClockGame.sweepHand = prefs.getBoolean("sweep", true);
			ClockGame.repeatAlarmDaily = prefs.getBoolean("repeatal", true);
			ClockGame.gradualVolume = prefs.getBoolean("algradualvol", true);
			ClockGame.geomSetButtons = prefs.getBoolean("geomSetBtns", false);
			ClockGame.hideStatusBar = prefs.getBoolean("hidestatusbar", false);
			ClockGame.oneLineLogo = prefs.getBoolean("onelinelogo", false);
			ClockGame.showNotification = prefs.getBoolean("shownotif", true);
			ClockGame.threeDCase = prefs.getBoolean("case3d", true);
			ClockGame.moonPhase = prefs.getBoolean("moonPh", true);
			ClockGame.instantHands = prefs.getBoolean("instantHands", false);
			ClockGame.watchMode = prefs.getBoolean("andrWatchMode", false);
			ClockGame.showBatteryAnalog = prefs.getBoolean("showBatAnalog", false);
			ClockGame.showBatteryDigital = prefs.getBoolean("showBatDigital", true);
			ClockGame.blackBackground = prefs.getBoolean("blackBgnd", false);

			// Outside extended mode, quickSw and swThousandths are forced off whatever is stored.
			// useFahrenheit keeps its current value.
			if (ClockGame.extendedMode)
			{
				ClockGame.quickSw = prefs.getBoolean("quicksw", false);
				ClockGame.useFahrenheit = prefs.getBoolean("wx_Fahrenheit", false);
				ClockGame.swThousandths = prefs.getBoolean("swThousandths", false);
			}
			else 
			{
				ClockGame.quickSw = false;
				ClockGame.swThousandths = false;
			}
		}
	}
}
