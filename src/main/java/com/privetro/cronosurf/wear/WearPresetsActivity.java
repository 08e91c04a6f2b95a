/*
 * Shows four alarm presets and four countdown presets, along with the current alarm time and
 * countdown, all read from static fields of CronosurfGLWatchFace. A tap on a preset stores its
 * index in CronosurfGLWatchFace.pendingAction and closes the screen. A long press toggles that
 * preset between the current alarm or countdown value and its default, then relabels the button.
 * The two static formatters turn clock times and millisecond durations into the label text. The
 * button arrays and the vibrator are filled in onCreate, which must run before any click handler
 * uses them.
 */
package com.privetro.cronosurf.wear;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privetro.cronosurf.pro.R;

import java.util.Locale;

public class WearPresetsActivity extends Activity implements
        View.OnClickListener, View.OnLongClickListener {
    ImageButton closeButton;
    Button[] alarmButtons;
    Button[] cdButtons;
    TextView alarmLabel, cdLabel;
    /**
     * Read once in onCreate from the system 24-hour setting; both the labels and the toggled
     * buttons reuse it.
     */
    boolean is24Hour;
    Vibrator vibrator;
    /**
     * Length of both button arrays and of the preset loop; the preset arrays of
     * CronosurfGLWatchFace must hold at least this many entries.
     */
    private final int presetCount = 4;

    /**
     * Pads hour and minute to two digits with Locale.US, so the digits stay ASCII whatever the
     * device locale; in 24-hour mode 7:05 gives "07:05".
     */
    public static String formatTime(int hour, int minute, boolean f24Hour) {
        String timeString;

        if (f24Hour) {
            timeString = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute);
        } else {
            // Hours 13 to 23 drop by 12 and 0 becomes 12, with PM for hour 12 and above: 0:05
            // gives "12:05 AM", 12:00 gives "12:00 PM" and 13:30 gives "01:30 PM".
            int displayHour = (hour > 12) ? hour - 12 : hour;
            displayHour = (displayHour == 0) ? displayHour + 12 : displayHour;
            timeString = String.format(Locale.US, "%02d", displayHour) + ":" + String.format(Locale.US, "%02d", minute) + " " + ((hour >= 12) ? "PM" : "AM");
        }

        return timeString;
    }

    public static String formatDuration(long duration, int format) {
        String timeString;
        // Integer division truncates to whole seconds, so 1999 ms shows as 1 s.
        int totalsecs = (int) (duration / 1000);
        int hours = totalsecs / 3600;
        int minutes = (totalsecs / 60) % 60;
        int seconds = totalsecs % 60;

        // Format 2 gives H:MM:SS with unpadded hours, e.g. 3725000 ms gives "1:02:05"; any other
        // format gives "1h02m" for the same value, "45s" for 45000 and "00s" for 0, with seconds
        // shown only under one minute.
        timeString = (format == 2) ? hours + ":" + String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds) :
                ((hours > 0) ? hours + "h" : "") + ((totalsecs >= 60) ? String.format(Locale.US, "%02d", minutes) + "m" : "") + ((totalsecs < 60) ? String.format(Locale.US, "%02d", seconds) + "s" : "");

        return timeString;
    }

    /**
     * If the preset already equals the current alarm, it is restored to its default; otherwise the
     * current alarm is saved into it, so a second press restores the default.
     */
    private void toggleAlarmPreset(int index) {
        if (CronosurfGLWatchFace.presetAlarmHours[index] == CronosurfGLWatchFace.alarmHour && CronosurfGLWatchFace.presetAlarmMinutes[index] == CronosurfGLWatchFace.alarmMinute) {
            CronosurfGLWatchFace.presetAlarmHours[index] = CronosurfGLWatchFace.defaultAlarmHours[index];
            CronosurfGLWatchFace.presetAlarmMinutes[index] = CronosurfGLWatchFace.defaultAlarmMinutes[index];
        } else {
            CronosurfGLWatchFace.presetAlarmHours[index] = CronosurfGLWatchFace.alarmHour;
            CronosurfGLWatchFace.presetAlarmMinutes[index] = CronosurfGLWatchFace.alarmMinute;
        }
        alarmButtons[index].setText(formatTime(CronosurfGLWatchFace.presetAlarmHours[index], CronosurfGLWatchFace.presetAlarmMinutes[index], is24Hour));
        // A 20 ms pulse confirms the change.
        vibrator.vibrate(20);
    }

    /**
     * Same toggle for countdowns, compared and stored in seconds; the label multiplies by 1000
     * because formatDuration takes milliseconds.
     */
    private void toggleCdPreset(int index) {
        if (CronosurfGLWatchFace.presetCountdowns[index] == CronosurfGLWatchFace.countdownSeconds) {
            CronosurfGLWatchFace.presetCountdowns[index] = CronosurfGLWatchFace.defaultPresetCountdowns[index];
        } else {
            CronosurfGLWatchFace.presetCountdowns[index] = CronosurfGLWatchFace.countdownSeconds;
        }
        cdButtons[index].setText(formatDuration(CronosurfGLWatchFace.presetCountdowns[index] * 1000, 2));
        vibrator.vibrate(20);
    }

    /**
     * Alarm presets map to pendingAction 0 to 3 and countdown presets to 4 to 7; this activity
     * only records the choice and closes, and any other view id does nothing.
     */
    public void handleClick(int viewId) {
        switch (viewId) {
            case R.id.bn_close:
                finish();
                break;
            case R.id.bn_AL0:
                CronosurfGLWatchFace.pendingAction = 0;
                finish();
                break;
            case R.id.bn_AL1:
                CronosurfGLWatchFace.pendingAction = 1;
                finish();
                break;
            case R.id.bn_AL2:
                CronosurfGLWatchFace.pendingAction = 2;
                finish();
                break;
            case R.id.bn_AL3:
                CronosurfGLWatchFace.pendingAction = 3;
                finish();
                break;
            case R.id.bn_CD0:
                CronosurfGLWatchFace.pendingAction = 4;
                finish();
                break;
            case R.id.bn_CD1:
                CronosurfGLWatchFace.pendingAction = 5;
                finish();
                break;
            case R.id.bn_CD2:
                CronosurfGLWatchFace.pendingAction = 6;
                finish();
                break;
            case R.id.bn_CD3:
                CronosurfGLWatchFace.pendingAction = 7;
                finish();
                break;
        }

    }


    /**
     * Each preset button toggles the entry at its own slot in the preset arrays; other views are
     * ignored.
     */
    public void handleLongClick(int viewId) {
        switch (viewId) {
            case R.id.bn_AL0:
                toggleAlarmPreset(0);
                break;
            case R.id.bn_AL1:
                toggleAlarmPreset(1);
                break;
            case R.id.bn_AL2:
                toggleAlarmPreset(2);
                break;
            case R.id.bn_AL3:
                toggleAlarmPreset(3);
                break;
            case R.id.bn_CD0:
                toggleCdPreset(0);
                break;
            case R.id.bn_CD1:
                toggleCdPreset(1);
                break;
            case R.id.bn_CD2:
                toggleCdPreset(2);
                break;
            case R.id.bn_CD3:
                toggleCdPreset(3);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        handleClick(view.getId());
    }

    @Override
    public boolean onLongClick(View view) {
        handleLongClick(view.getId());
        // Returning true consumes the long press, so the click handler does not also pick the
        // preset and close the screen.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presets);

        is24Hour = DateFormat.is24HourFormat(this);

        alarmButtons = new Button[presetCount];
        cdButtons = new Button[presetCount];

        // Each preset button gets both listeners; the close button gets only a click listener.
        alarmButtons[0] = findViewById(R.id.bn_AL0);
        alarmButtons[0].setOnClickListener(this);
        alarmButtons[0].setOnLongClickListener(this);

        alarmButtons[1] = findViewById(R.id.bn_AL1);
        alarmButtons[1].setOnClickListener(this);
        alarmButtons[1].setOnLongClickListener(this);

        alarmButtons[2] = findViewById(R.id.bn_AL2);
        alarmButtons[2].setOnClickListener(this);
        alarmButtons[2].setOnLongClickListener(this);

        alarmButtons[3] = findViewById(R.id.bn_AL3);
        alarmButtons[3].setOnClickListener(this);
        alarmButtons[3].setOnLongClickListener(this);

        cdButtons[0] = findViewById(R.id.bn_CD0);
        cdButtons[0].setOnClickListener(this);
        cdButtons[0].setOnLongClickListener(this);

        cdButtons[1] = findViewById(R.id.bn_CD1);
        cdButtons[1].setOnClickListener(this);
        cdButtons[1].setOnLongClickListener(this);

        cdButtons[2] = findViewById(R.id.bn_CD2);
        cdButtons[2].setOnClickListener(this);
        cdButtons[2].setOnLongClickListener(this);

        cdButtons[3] = findViewById(R.id.bn_CD3);
        cdButtons[3].setOnClickListener(this);
        cdButtons[3].setOnLongClickListener(this);

        closeButton = findViewById(R.id.bn_close);
        closeButton.setOnClickListener(this);

        alarmLabel = findViewById(R.id.tv_P_AL);
        cdLabel = findViewById(R.id.tv_P_CD);

        // Both labels take the watch face's current colour from colors[currentColorIndex].
        alarmLabel.setTextColor(CronosurfGLWatchFace.colors[CronosurfGLWatchFace.currentColorIndex]);
        cdLabel.setTextColor(CronosurfGLWatchFace.colors[CronosurfGLWatchFace.currentColorIndex]);

        // The labels show the current alarm and countdown, which are the values a long press would
        // save into a preset.
        alarmLabel.setText(formatTime(CronosurfGLWatchFace.alarmHour, CronosurfGLWatchFace.alarmMinute, is24Hour));
        cdLabel.setText(formatDuration(CronosurfGLWatchFace.countdownSeconds * 1000, 2));

        for (int i = 0; i < presetCount; i++) {
            alarmButtons[i].setText(formatTime(CronosurfGLWatchFace.presetAlarmHours[i], CronosurfGLWatchFace.presetAlarmMinutes[i], is24Hour));
            cdButtons[i].setText(formatDuration(CronosurfGLWatchFace.presetCountdowns[i] * 1000, 2));
        }

        // Fetched last; only the long-press toggles use it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }
}
