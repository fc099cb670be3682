/*
 * Builds one NumberPicker per range, labels each with the range's values as text and lays them out
 * in a horizontal row with equal weights. OK reads each wheel's label back rather than computing
 * the number again, so the host gets strings. Cancel reports nothing.
 */
package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cymetro.mondeerscale.model.NumberRange;

/**
 * A dialog of side-by-side wheels, one per NumberRange (min to max by step, starting on current,
 * wrapping when the range is cyclic). OK hands the picked values, in wheel order, to the host,
 * which must implement WheelPickerCallback.
 */
public class WheelPickerDialog {

    public interface WheelPickerCallback {
        void onWheelPicked(String[] values);
    }

    public static void show(final Activity host, int requestCode, final NumberRange... wheels) {
        LinearLayout layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker[] pickers = new NumberPicker[wheels.length];
        for (int i = 0; i < wheels.length; i++) {
            NumberRange range = wheels[i];
            // Values run from min up to max by step, which needs a positive step and max at least
            // min. For example, min 30, max 200, step 5 gives 35 values, and min 0, max 10, step 3
            // gives 4 values (0 to 9), since the division drops the remainder.
            int count = (range.getMax() - range.getMin()) / range.getStep() + 1;
            String[] values = new String[count];
            for (int k = 0; k < count; k++) {
                values[k] = String.valueOf(range.getMin() + k * range.getStep());
            }
            NumberPicker picker = new NumberPicker(host);
            picker.setMinValue(0);
            picker.setMaxValue(count - 1);
            picker.setDisplayedValues(values);
            // Current snaps down to a step and is clamped to the wheel. For example, current 72
            // with min 30 and step 5 gives index 8, label 70, and a current below min lands on the
            // first value.
            picker.setValue(Math.max(0, Math.min(count - 1, (range.getCurrent() - range.getMin()) / range.getStep())));
            picker.setWrapSelectorWheel(range.isCyclic());
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = picker;
        }
        new AlertDialog.Builder(host)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] picked = new String[pickers.length];
                        for (int i = 0; i < pickers.length; i++) {
                            picked[i] = pickers[i].getDisplayedValues()[pickers[i].getValue()];
                        }
                        if (host instanceof WheelPickerCallback) {
                            ((WheelPickerCallback) host).onWheelPicked(picked);
                        }
                    }
                })
                .show();
    }
}
