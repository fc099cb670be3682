package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cymetro.mondeerscale.view.TimeRangeHelper;

import java.util.ArrayList;

/**
 * Hour and minute wheel items ("00".."23", "00".."59"), a time dialog and a duration dialog over
 * TimeRangeHelper's time options. A listener that returns false keeps its dialog open.
 */
public class TimePickerDialogs {

    public interface OnTimeSelectedListener {
        /**
         * selectedTime is "HH:mm"; totalMinutes is hour * 60 + min.
         */
        boolean onTimeSelected(String selectedTime, int hour, int min, int totalMinutes);
    }

    public interface OnDurationSelectedListener {
        /**
         * item is the picked option's label; minutes is (index + 1) * 15, as TimeRangeHelper maps
         * its options.
         */
        boolean onDurationSelected(String item, int minutes);
    }

    private static ArrayList<String> twoDigitItems(int count) {
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            items.add(String.format("%02d", i));
        }
        return items;
    }

    public static ArrayList<String> getHourItems() {
        return twoDigitItems(24);
    }

    public static ArrayList<String> getMinuteItems() {
        return twoDigitItems(60);
    }

    private static NumberPicker wheel(Activity host, ArrayList<String> items, int selected) {
        NumberPicker picker = new NumberPicker(host);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[items.size()]));
        picker.setValue(Math.max(0, selected));
        return picker;
    }

    /**
     * Shows the dialog and replaces its OK handling, so OK closes it only when accept() is true.
     */
    private static void showDialog(Activity host, View content, final Accept accept) {
        final AlertDialog dialog = new AlertDialog.Builder(host)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accept.accept()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private interface Accept {
        boolean accept();
    }

    /**
     * curTime is "HH:mm" and selects the starting wheel positions.
     */
    public static void showTimeDialog(Activity host, String curTime, final OnTimeSelectedListener listener) {
        int hour = 0;
        int minute = 0;
        try {
            String[] parts = curTime.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(host);
        final NumberPicker hourPicker = wheel(host, getHourItems(), hour);
        final NumberPicker minutePicker = wheel(host, getMinuteItems(), minute);
        layout.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(minutePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        showDialog(host, layout, new Accept() {
            @Override
            public boolean accept() {
                int h = hourPicker.getValue();
                int m = minutePicker.getValue();
                return listener.onTimeSelected(String.format("%02d:%02d", h, m), h, m, h * 60 + m);
            }
        });
    }

    /**
     * curItem is the label shown now and selects the starting option.
     */
    public static void showDurationDialog(Activity host, String curItem, final OnDurationSelectedListener listener) {
        final ArrayList<String> options = TimeRangeHelper.getTimeOptions();
        final NumberPicker picker = wheel(host, options, options.indexOf(curItem));
        showDialog(host, picker, new Accept() {
            @Override
            public boolean accept() {
                int index = picker.getValue();
                return listener.onDurationSelected(options.get(index), (index + 1) * 15);
            }
        });
    }
}
