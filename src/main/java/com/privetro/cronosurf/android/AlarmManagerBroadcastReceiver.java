/*
 * Schedules, fires and stops the app's alarm and countdown signals through AlarmManager, and keeps
 * an ongoing status notification in step with them. scheduleAlarm sets an exact wake-up broadcast
 * back to this receiver with a requestId extra, shows a toast and refreshes the notification. When
 * that broadcast arrives without an action, onReceive wakes the screen, queues an
 * AlarmPlaybackTask on a shared Timer and launches AndroidLauncher, while requestId 101 tears all
 * playback down. After a boot, the alarm and any running countdown are rebuilt from the
 * "cronosurf-conf" preferences and scheduled again. Players, timer, wake lock, vibrator and the
 * countdown phase are static, so they outlive each receiver instance within the process.
 */
package com.privetro.cronosurf.android;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.clock.ClockGame;
import com.privetro.cronosurf.wear.WearPresetsActivity;

import com.privetro.cronosurf.pro.R;

import java.util.Calendar;
import java.util.Timer;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Overwritten with the latest receiver context on every onReceive call.
	 */
	static Context appContext;
	private static Toast currentToast;
	public static NotificationManager notificationManager;
	static Timer timer;
	static MediaPlayer alarmPlayer;
	static MediaPlayer countdownPlayer;
	/**
	 * The sign flips on each countdown scheduling: from -1 the first call gives +1 and request
	 * code 2, the next gives -1 and request code -2, so countdown PendingIntents alternate between
	 * the two codes.
	 */
	static int phase = -1;
	static int volume;
	static long[] alarmVibrationPattern = new long[] { 100, 35, 80, 35, 80, 35, 80, 35, 1700 };
	//														  _   .   _  .   _  .   _  .		  
	static Vibrator vibrator;
	static PowerManager.WakeLock wakeLock;
	boolean volumeBoost;
	/**
	 * Level that volume is reset to when a stop request (101) arrives.
	 */
	final int maxLevel = 100;
	float volumeFraction = 0.3f;
	Handler handler = new Handler();
	Runnable fadeTask = new VolumeRampTask(this);

	static long[] countdownVibrationPattern = new long[] { 100, 30, 180, 30, 1295 };
	static MediaPlayer tonePlayer;

	@SuppressLint("UnsafeProtectedBroadcastReceiver")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarm and countdown state lives in this private file; the vibration and volume-boost
		// options are read from the default preferences instead.
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("cronosurf-conf", Context.MODE_PRIVATE);

		// On Android O and later, the "ch_armed" channel must exist before showNotification posts
		// on it; the try keeps a failure here from aborting the rest of the receive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel ch0 = new NotificationChannel("ch_armed", "Active signals",
					NotificationManager.IMPORTANCE_LOW);
			NotificationChannel ch1 = new NotificationChannel("ch_ongoing", "Ongoing signals",
					NotificationManager.IMPORTANCE_LOW);
			NotificationManager nfm = context.getSystemService(NotificationManager.class);
			try {
				nfm.createNotificationChannel(ch0);
				nfm.createNotificationChannel(ch1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		appContext = context;

		// Intents built by scheduleAlarm carry no action, so they fall to the else branch; system
		// broadcasts are told apart by their action.
		if (intent.getAction() != null) {

			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

				// alarmInfo ends up as the notification scenario: 1 alarm only, 2 countdown only,
				// 3 both with the alarm due first or at the same time, 4 both with the countdown
				// sooner.
				int alarmInfo = 0;
				long alarmTimeMillis = 0, countdownDueMillis = 0;
				boolean alarmOn = prefs.getBoolean("b_alarm_on", false);
				if (alarmOn) {
					alarmInfo++;
					int alarmHourPref = prefs.getInt("alHour", 0);
					int alarmMinutePref = prefs.getInt("alMinute", 0);
					Calendar alarmCal = Calendar.getInstance();
					alarmCal.set(Calendar.HOUR_OF_DAY, alarmHourPref);
					alarmCal.set(Calendar.MINUTE, alarmMinutePref);
					alarmCal.set(Calendar.SECOND, 0);
					// Milliseconds until today's alarm time, with a day added if it has passed; at
					// 22:00 an alarm for 07:30 gives -14.5 h + 24 h = 9.5 h.
					alarmTimeMillis = alarmCal.getTimeInMillis() - System.currentTimeMillis();
					if (alarmTimeMillis < 0) {
						alarmTimeMillis += AlarmManager.INTERVAL_DAY;// next day
					}
				}
				boolean countdownRunning = prefs.getBoolean("b_CD_is_running", false);
				if (countdownRunning) {
					alarmInfo += 2;
					long lastCountdownStart = prefs.getLong("lastCDdate", 0);
					long alreadyElapsedMillis = prefs.getLong("CDaccum", 0);
					int countdownTotalSeconds = prefs.getInt("i_cdTime_s", 300);
					// Elapsed countdown time is the span since the last start plus what had built
					// up before it; with 300 s total, a start 100 s ago and 50 s stored, 150000 ms
					// remain.
					long savedElapsed = System.currentTimeMillis() - lastCountdownStart + alreadyElapsedMillis;
					countdownDueMillis = countdownTotalSeconds * 1000 - savedElapsed;

				}

				// Moves to scenario 4 only when both signals are active (3) and the countdown is
				// strictly sooner.
				boolean simultAlarmAndCountdown = (alarmInfo == 3 && countdownDueMillis < alarmTimeMillis);
				if (simultAlarmAndCountdown) {
					alarmInfo++;
				}

				if (alarmOn) {
					int alarmHourPref = prefs.getInt("alHour", 0);
					int alarmHour = alarmHourPref;
					int alarmMinutePref = prefs.getInt("alMinute", 0);
					int alarmMinute = alarmMinutePref;
					ClockGame.alarmText = WearPresetsActivity.formatTime(alarmHour, alarmMinute,
							DateFormat.is24HourFormat(context));
					// alreadyScheduled is false after a boot, so nothing is cancelled first and
					// only the alarm gets a toast.
					scheduleAlarm(context, 1, alarmTimeMillis, alarmInfo, false);
				}

				// Scenarios 2, 3 and 4 all mean a countdown is running.
				if (alarmInfo > 1) {
					ClockGame.countdownEndText = ClockGame.formatClock(countdownDueMillis, DateFormat.is24HourFormat(context));
					scheduleAlarm(context, 2, countdownDueMillis, alarmInfo, false);
				}

			} else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)
					|| intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
				ClockGame.powerChanged = true;
			}
		} else {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Only 1 (alarm), 2 (countdown) and 101 (stop) are acted on; a missing extra reads as
			// 0 and does nothing.
			int requestId = intent.getIntExtra("requestId", 0);
			if (requestId == 1 || requestId == 2) {
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				boolean keyguardActive = km.inKeyguardRestrictedInputMode();
				Intent startupIntent = new Intent(context, AndroidLauncher.class);
				// On the lock screen the launch also asks for a separate task.
				if (keyguardActive) {
					startupIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					startupIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// Broadcasts from scheduleAlarm never set this extra, so they get the 2 s playback
				// delay and the activity launch; true plays at once without opening the activity.
				boolean volumeFeedback = intent.getBooleanExtra("b_volumeFeedback", false);
				startupIntent.putExtra("alarmInProgress", requestId);

				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				String vibProfileId = sharedPref.getString("vibration", "0");
				int signalMode;
				// "1" and "2" select those signal modes; any other stored value, including the
				// default "0", gives mode 0.
				switch (vibProfileId) {
				case "1":
					signalMode = 1;
					break;
				case "2":
					signalMode = 2;
					break;
				default:
					signalMode = 0;
				}

				PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

				// Created once and kept in a static field, so later signals reuse the same lock.
				if (wakeLock == null && powerMgr != null) {
					wakeLock = powerMgr.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"CSMyTag:CronosurfWake");
				}
				if (wakeLock != null && !wakeLock.isHeld()) {
					long wakeLockTime;
					// The timeout is in ms: 1 s for a repeating countdown, otherwise
					// ClockGame.screenOnMs.
					wakeLockTime = (requestId == 2 && ClockGame.countdownRepeat)
							? 1000
							: ClockGame.screenOnMs;
					wakeLock.acquire(wakeLockTime);
				}

				// One timer serves every signal until a stop request cancels it.
				if (timer == null)
					timer = new Timer();
				// Playback starts 2 s after receipt unless volumeFeedback is set; scheduleAlarm
				// fires the broadcast 2 s early to make up for this.
				timer.schedule(new AlarmPlaybackTask(this, signalMode, context, requestId,
						prefs, audioManager, volumeFeedback, startupIntent), volumeFeedback ? 0 : 2000);

				if (!volumeFeedback) {
					context.startActivity(startupIntent);
				}

			} else if (requestId == 101) {
				if (alarmPlayer != null) {
					try {
						alarmPlayer.stop();
						alarmPlayer.release();
					} catch (IllegalStateException ex) {
						ex.printStackTrace();
					}
				}
				if (countdownPlayer != null) {
					try {
						countdownPlayer.stop();
						countdownPlayer.release();
					} catch (IllegalStateException ex) {
						ex.printStackTrace();
					}
				}
				// A cancelled Timer cannot take new tasks, so it is dropped here and the next
				// signal creates a fresh one.
				if (timer != null)
					timer.cancel();
				timer = null;
				if (vibrator != null)
					vibrator.cancel();
				audioManager.abandonAudioFocus(null);
				// Resets the shared volume so the next signal starts from the full level.
				volume = maxLevel;
				notificationManager.cancel(9919);
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
			}
		}
	}

	/**
	 * millis is the delay until the signal, or -1 to only cancel; scenario goes through to
	 * showNotification, and alreadyScheduled cancels the pending broadcast and toast first.
	 */
	@SuppressLint("NewApi")
	public static void scheduleAlarm(Context context, int alarmType, long millis, int scenario,
			boolean alreadyScheduled) {

		// Fires 2 s early to offset the playback delay in onReceive: millis 90000 sets the
		// broadcast for now + 88000, while delays of 2000 or less are used unchanged.
		long triggerDelay = (millis > 2000) ? (millis - 2000) : millis;

		if (alreadyScheduled) {
			cancelAlarm(context, alarmType);
			if (currentToast != null)
				currentToast.cancel();
		}
		// Both countdown codes, 2 and -2, are cancelled because phase decides which one the
		// previous call used.
		if (alarmType == 2) {
			if (alreadyScheduled)
				cancelAlarm(context, -alarmType);
			phase *= -1;
			if (phase == -1)
				alarmType = -alarmType;
		}

		// The request code keeps its sign so the two countdown PendingIntents stay distinct, while
		// the extra carries the absolute value that onReceive checks.
		int requestCode = alarmType;
		// With -1 nothing is scheduled and no toast is shown, but the notification is still
		// refreshed below.
		if (millis != -1) { // non-case of Cancel
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis() + triggerDelay);
			Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
			alarmIntent.putExtra("requestId", Math.abs(alarmType));
			PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (am != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// On O and later setAlarmClock gives an exact wake-up that the system also
					// treats as a user alarm clock; older releases fall back to RTC_WAKEUP alarms
					// with the exactness each offers.
					am.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pending), pending);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					am.setExactAndAllowWhileIdle(
							AlarmManager.RTC_WAKEUP,
							calendar.getTimeInMillis(),
							 pending);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				 am.setExact(
						 AlarmManager.RTC_WAKEUP,
						 calendar.getTimeInMillis(),
						 pending);
				} else {
				 am.set(AlarmManager.RTC_WAKEUP,
						 calendar.getTimeInMillis(),
						 pending);
				}
			}

			String timeMsg = WearPresetsActivity.formatDuration(millis, Math.abs(alarmType));

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String vibConf = prefs.getString("vibration", "0");
			// "0" adds nothing, "1" reads as vibrate only, and any other value reads as beep and
			// vibrate.
			String vibMsg = vibConf.equals("0") ? "" : (vibConf.equals("1") ? "\n- Vibrate only -" : "\n- Beep and vibrate -");
			boolean volboost = PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("volboost", false);
			String volbMsg = volboost ? ("\n"+ "" + "VOLUME BOOST") : "";

			if (currentToast != null)
				currentToast.cancel();
			// The alarm always gets a toast, but a countdown only when rescheduled, where
			// alarmType may be 2 or -2; delays over one minute get the long toast.
			if (alarmType == 1) {
				int toastDuration = (millis > (1000 * 60)) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
				currentToast = Toast.makeText(context, "AL at " + ClockGame.alarmText + "  (in " + timeMsg + ") " + vibMsg + volbMsg,
						toastDuration);
				// Places the toast nearer the bottom edge, at a third of its default offset.
				currentToast.setGravity(Gravity.BOTTOM, 0, currentToast.getYOffset() / 3);
				TextView ttView = currentToast.getView().findViewById(android.R.id.message);
				ttView.setGravity(Gravity.CENTER);
				currentToast.show();
			} else if (alreadyScheduled) {
				int toastDuration = (millis > (1000 * 60)) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
				currentToast = Toast.makeText(context, "CD at " + ClockGame.countdownEndText + "  [in " + timeMsg + "] " + vibMsg + volbMsg, toastDuration);
				currentToast.setGravity(Gravity.BOTTOM, 0, currentToast.getYOffset() / 3);
				TextView ttView = currentToast.getView().findViewById(android.R.id.message);
				ttView.setGravity(Gravity.CENTER);
				currentToast.show();
			}
		}

		// Runs for cancels too, so a scenario of 0 clears the status notification.
		showNotification(context, scenario, ClockGame.alarmText, ClockGame.countdownEndText);
	}

	/**
	 * Matching ignores extras, so this finds the PendingIntent for this class with request code
	 * alarmType; callers pass -2 to reach the alternate countdown code.
	 */
	public static void cancelAlarm(Context context, int alarmType) {
		Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmType, alarmIntent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	public static void showNotification(Context context, int scenario, String alarmText,
			String countdownEndText) {

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarmInfo scenario. 0 and 9919 clear that id; anything else
		// posts under id 0, replacing the previous notification.
		if (scenario == 9919) {
			notificationManager.cancel(9919);
		} else if (scenario == 0) {
			notificationManager.cancel(0);
		} else {
			Resources res = context.getResources();
			Intent notifyIntent = new Intent(context, AndroidLauncher.class);
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// Scenarios 3 and 4 map to 1 and 2, so the launcher receives the number of whichever
			// signal is due first.
			notifyIntent.putExtra("notifAction", scenario > 2 ? (scenario - 2)
					: scenario);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			String messageBody;
			// The combined icon stays for scenarios 3 and 4, which set none of their own.
			int icon = R.drawable.notificon_ac;
			switch (scenario) {
			// Any other scenario, such as a negative value or one above 4, posts an empty message
			// with the alarm icon.
			default:
				messageBody = "";
				icon = R.drawable.notificon_a;
				break;
			case 1:
				messageBody = "AL" + ": " + alarmText;
				icon = R.drawable.notificon_a;
				break;
			case 2:
				messageBody = "CD" + ": " + countdownEndText;
				icon = R.drawable.notificon_c;
				break;
			case 3:
				// str_first marks which of the two signals is due first.
				messageBody = "AL" + ": " + alarmText + " ("
						+ res.getString(R.string.str_first) + ") |  "
						+ "CD" + ": " + countdownEndText;
				break;
			case 4:
				messageBody = "AL" + ": " + alarmText + "  |  "
						+ "CD" + ": " + countdownEndText + " ("
						+ res.getString(R.string.str_first) + ")";
				break;
			}
			NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context,
					"ch_armed");
			nBuilder.setContentTitle("Cronosurf Pro");
			nBuilder.setContentText(messageBody);
			nBuilder.setSmallIcon(icon);
			nBuilder.setContentIntent(pendingIntent);
			// Ongoing and not auto-cancelled, so it stays until a call with scenario 0 removes id
			// 0.
			nBuilder.setOngoing(true);
			nBuilder.setAutoCancel(false);
			Notification notification = nBuilder.build();
			notificationManager.notify(0, notification);
		}
	}

}
