package com.privetro.cronosurf.wear;

import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;

/**
 * The watch part's start and the state that WearPresetsActivity and WearAlarmReceiver share. The
 * watch's GL renderer is not rebuilt here, so the engine draws nothing of its own: a tap stops a
 * ringing alarm and opens the presets screen, on becoming visible the engine applies the preset
 * picked there, and the phone's colours arrive over the data layer.
 */
public class CronosurfGLWatchFace extends WallpaperService {

    static final int[] defaultAlarmHours = {6, 6, 7, 7};
    static final int[] defaultAlarmMinutes = {0, 30, 0, 30};
    // Countdown lengths are in seconds.
    static final int[] defaultPresetCountdowns = {60, 180, 300, 600};

    static int[] presetAlarmHours = defaultAlarmHours.clone();
    static int[] presetAlarmMinutes = defaultAlarmMinutes.clone();
    static int[] presetCountdowns = defaultPresetCountdowns.clone();

    static int alarmHour = 7;
    static int alarmMinute = 0;
    static int countdownSeconds = 300;

    /**
     * Set by WearPresetsActivity: 0-3 an alarm preset, 4-7 a countdown preset; -1 none.
     */
    static int pendingAction = -1;

    static int[] colors = {0xFF33B5E5, 0xFFFF8800, 0xFF99CC00, 0xFFFF4444, 0xFFAA66CC};
    static int currentColorIndex = 0;

    // 0 sound only, 1 vibration only, any other value both (as WearAlarmReceiver reads it).
    static int vibrationMode = 0;
    // How long the ringing alarm keeps the watch awake.
    static long longDelayMs = 60000;
    // Set when the power plug changes, for the face to redraw.
    static boolean bufferDirty;

    @Override
    public Engine onCreateEngine() {
        return new WatchEngine();
    }

    class WatchEngine extends Engine implements DataClient.OnDataChangedListener {

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            Wearable.getDataClient(CronosurfGLWatchFace.this).addListener(this);
        }

        @Override
        public void onDestroy() {
            Wearable.getDataClient(CronosurfGLWatchFace.this).removeListener(this);
            super.onDestroy();
        }

        /** The phone's colours: kept per key the item holds, then answered, which the phone shows as sent. */
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent event : dataEvents) {
                if (event.getDataItem().getUri().getPath().equals("/cronosurfwavedata")) {
                    DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                    for (int i = 0; i < colors.length; i++) {
                        colors[i] = map.getInt("colorP" + i, colors[i]);
                    }
                    currentColorIndex = map.getInt("currPresetColorIdx", currentColorIndex);
                    Wearable.getDataClient(CronosurfGLWatchFace.this)
                            .putDataItem(PutDataMapRequest.create("/cronosurfFromWear").asPutDataRequest());
                }
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Stops a ringing alarm; harmless when nothing rings.
                sendBroadcast(new Intent(CronosurfGLWatchFace.this, WearAlarmReceiver.class).putExtra("requestId", 101));
                startActivity(new Intent(CronosurfGLWatchFace.this, WearPresetsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (!visible || pendingAction < 0) {
                return;
            }
            if (pendingAction < 4) {
                alarmHour = presetAlarmHours[pendingAction];
                alarmMinute = presetAlarmMinutes[pendingAction];
                // The next time the clock shows alarmHour:alarmMinute, today or tomorrow.
                final Calendar now = Calendar.getInstance();
                final Calendar alarm = (Calendar) now.clone();
                alarm.set(Calendar.HOUR_OF_DAY, alarmHour);
                alarm.set(Calendar.MINUTE, alarmMinute);
                alarm.set(Calendar.SECOND, 0);
                alarm.set(Calendar.MILLISECOND, 0);
                if (!alarm.after(now)) {
                    alarm.add(Calendar.DAY_OF_MONTH, 1);
                }
                WearAlarmReceiver.scheduleAlarm(CronosurfGLWatchFace.this, 1, alarm.getTimeInMillis() - now.getTimeInMillis(), true);
            } else {
                countdownSeconds = presetCountdowns[pendingAction - 4];
                WearAlarmReceiver.scheduleAlarm(CronosurfGLWatchFace.this, 2, countdownSeconds * 1000L, true);
            }
            pendingAction = -1;
        }
    }
}
