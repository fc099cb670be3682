/*
 * Feeds seven weekday rows to the alarm editor, naming each from the week string array and marking
 * it where the matching weekStates entry is true.
 */
package com.cymetro.mondeerscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;

/**
 * The seven weekday rows of the alarm editor's repeat panel, each marked when its state is set.
 * Rows index weekStates directly.
 */
public class ClockAdapter2 extends BaseAdapter {

    private Context context;
    private boolean[] weekStates;
    private String[] names;

    public ClockAdapter2(Context context, boolean[] weekStates) {
        this.context = context;
        this.weekStates = weekStates;
        this.names = context.getResources().getStringArray(R.array.week);
    }

    /**
     * Swaps the array without notifying the list, so the caller must refresh it for the rows to
     * change.
     */
    public void setWeekStates(boolean[] weekStates) {
        this.weekStates = weekStates;
    }

    @Override
    public int getCount() {
        // Fixed at seven, so names and weekStates each need at least seven entries or getView
        // fails with an index error.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_weekday_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_weekday_name)).setText(names[position]);
        // INVISIBLE rather than GONE keeps the mark's space, so names line up whether checked or
        // not.
        convertView.findViewById(R.id.iv_weekday_checked).setVisibility(weekStates[position] ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
