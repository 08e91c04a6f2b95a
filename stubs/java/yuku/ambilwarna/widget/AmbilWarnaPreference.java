// Stand-in for the ambilwarna library's AmbilWarnaPreference: a preference (used from XML) that
// keeps an int colour and opens AmbilWarnaDialog on click; only a(int) is called from the code.
package yuku.ambilwarna.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import yuku.ambilwarna.AmbilWarnaDialog;

@SuppressWarnings("deprecation")
public class AmbilWarnaPreference extends Preference {
    private int value;

    public AmbilWarnaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            value = getPersistedInt(value);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    @Override
    protected void onClick() {
        new AmbilWarnaDialog(getContext(), value, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                a(color);
            }
        }).d();
    }

    /** Sets and saves the colour, if the change listener (if any) accepts it. */
    public void a(int color) {
        if (callChangeListener(color)) {
            value = color;
            persistInt(color);
            notifyChanged();
        }
    }
}
