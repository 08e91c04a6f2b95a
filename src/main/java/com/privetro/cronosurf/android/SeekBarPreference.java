package com.privetro.cronosurf.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog preference whose view is built in code: a message, a large value label and a slider. Its
 * settings come from android-namespace XML attributes. Every slider move is stored at once as an
 * int and reported to the change listener, not held until OK. Releasing the thumb sends a feedback
 * broadcast to AlarmManagerBroadcastReceiver. seekBar and valueView stay null until
 * onCreateDialogView runs.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView valueView;
    private Context context;

    /**
     * maxValue falls back to 100 and defaultValue to 0 when their attributes are absent.
     */
    private int maxValue, currentValue = 0, defaultValue;
    private String dialogMessage, suffix;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Get string value for "dialogMessage" attribute
        dialogMessage = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android",
                "dialogMessage");
        // Get string value for "text" attribute, used as suffix
        // (it might be null)
        suffix = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "text");
        // Get default value or use 0 if it is not specified
        defaultValue = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "defaultValue", 0);
        // Reads the "max" attribute, which sets the slider's upper bound.
        maxValue = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "max", 100);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Re-applies the bounds and position each time the dialog view is bound.
        seekBar.setMax(maxValue);
        seekBar.setProgress(currentValue);
    }

    @Override
    protected View onCreateDialogView() {
        // Vertical container for the message, value label and slider
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6,6,6,6);

        // Message container
        TextView messageView = new TextView(context);
        // A missing message attribute leaves the message view empty while it still takes its place
        // in the layout.
        if (dialogMessage != null)
            messageView.setText(dialogMessage);
        layout.addView(messageView);

        // This label gets its text only from onProgressChanged.
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(32);
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Add the value label below the message
        layout.addView(valueView,params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(seekBar, params);

        // The position comes from storage, falling back to the attribute default.
        if (shouldPersist())
            currentValue = getPersistedInt(defaultValue);

        seekBar.setMax(maxValue);
        // Setting the progress fires onProgressChanged only when it differs from the slider's
        // current value, which is 0 for a new bar.
        seekBar.setProgress(currentValue);

        return layout;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        // Shows one more than the stored value. With max 100, progress 0 reads "1" and progress
        // 100 reads "101", while the stored int stays 0 and 100.
        String t = String.valueOf(newValue+1);
        valueView.setText(suffix == null ? t : t.concat(suffix));
        // Stored on every change, so dragging and then cancelling still keeps the last position.
        if (shouldPersist())
            persistInt(newValue);
        // Notify the change listener
        callChangeListener(newValue);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // Without persistence a restore starts from 0; otherwise the given default must be an
        // Integer for the cast to succeed.
        if (restore)
            currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        else
            currentValue = (Integer) defaultValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        Context context = getContext();
        // Extras mark a volume-feedback request with id 2.
        Intent feedbackIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        feedbackIntent.putExtra("requestId", 2);
        feedbackIntent.putExtra("b_volumeFeedback", true);
        // Request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each release.
        PendingIntent feedbackBroadcast = PendingIntent.getBroadcast(context, 2, feedbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // Fires the broadcast right away; a cancelled intent is only logged.
            feedbackBroadcast.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
