/*
 * Extends PickerView with a second listener, called after the inherited OnChangeListener whenever
 * the wheel settles, and with data setters for strings or integers.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A vertical picker wheel that reports the item it settles on to its OnSelectListener.
 */
public class NumberPickerView extends PickerView {

    public interface OnSelectListener {
        void onSelect(String value);
    }

    private OnSelectListener selectListener;

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setData(ArrayList<String> data) {
        // ArrayList<String> does not match the Integer overload, so this call goes to
        // PickerView.setData with the first item selected.
        setData(data, 0);
    }

    public void setDataWithSelection(ArrayList<String> data, int selectedIndex) {
        setData(data, selectedIndex);
    }

    /** Numbers, with the item equal to value selected (the first when none is). */
    public void setData(ArrayList<Integer> data, int value) {
        ArrayList<String> texts = new ArrayList<>();
        int index = 0;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                texts.add(String.valueOf(data.get(i)));
                // An unboxed comparison; with duplicates the last match wins, and with none the
                // index stays 0.
                if (data.get(i) == value) {
                    index = i;
                }
            }
        }
        setData(texts, index);
    }

    @Override
    protected void onSelected(String item) {
        // super notifies the OnChangeListener first, then the select listener runs.
        super.onSelected(item);
        if (selectListener != null) {
            selectListener.onSelect(item);
        }
    }
}
