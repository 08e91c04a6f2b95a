// Stand-in for the ambilwarna library's AmbilWarnaDialog: only the members this project calls.
// A small working colour picker: an AlertDialog with red, green and blue sliders and a preview.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class AmbilWarnaDialog {
    private final AlertDialog dialog;
    private final OnAmbilWarnaListener listener;
    private final SeekBar[] bars = new SeekBar[3];
    private final View preview;

    public AmbilWarnaDialog(Context context, int initialColor, OnAmbilWarnaListener listener) {
        this.listener = listener;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));

        String[] names = {"R", "G", "B"};
        int[] start = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                preview.setBackgroundColor(chosenColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        for (int i = 0; i < 3; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, pad / 2, 0, 0);
            TextView label = new TextView(context);
            label.setText(names[i]);
            label.setMinWidth(2 * pad);
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(start[i]);
            bars[i].setOnSeekBarChangeListener(update);
            row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            layout.addView(row);
        }
        preview.setBackgroundColor(chosenColor());

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, chosenColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    /** Shows the dialog. */
    public void d() {
        dialog.show();
    }

    private int chosenColor() {
        return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }
}
