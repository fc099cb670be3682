package com.cymetro.mondeerscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.ClockListFragment;
import com.cymetro.mondeerscale.model.ClockEntity;

import java.util.List;

/**
 * Alarm rows: time, repeat days and an on/off switch. Flipping the switch changes the clock in the
 * shared list and lets the fragment persist it (which shows its save bar); the switch works only
 * while the wristband is connected. Tapping a row hands the clock to the listener for editing.
 */
public class ClockAdapter extends ListItemsAdapter<ClockEntity> {

    public interface ClockAdapterListener {
        void onClockSelected(ClockEntity clockEntity);
    }

    private LayoutInflater inflater;
    private Context context;
    private ClockListFragment fragment;
    private boolean connected;
    private ClockAdapterListener listener;

    public ClockAdapter(LayoutInflater inflater, List<ClockEntity> clocks, Context context,
                        ClockListFragment fragment, boolean connected) {
        super(clocks);
        this.inflater = inflater;
        this.context = context;
        this.fragment = fragment;
        this.connected = connected;
    }

    public void setListener(ClockAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Day names of the set days, wanka_157 for all seven and wanka_155 for none, as the alarm
     * editor shows them.
     */
    private String weekdaysText(boolean[] weekdays) {
        String[] names = context.getResources().getStringArray(R.array.week);
        String text = "";
        int count = 0;
        for (int i = 0; i < 7; i++) {
            if (weekdays[i]) {
                text += names[i] + " ";
                count++;
            }
        }
        if (count == 7) {
            return context.getString(R.string.wanka_157);
        } else if (count == 0) {
            return context.getString(R.string.wanka_155);
        }
        return text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_clock_row, parent, false);
        }
        final ClockEntity clock = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_clock_time)).setText(
                String.format("%02d:%02d", clock.getHour(), clock.getMinute()));
        ((TextView) convertView.findViewById(R.id.tv_clock_weekdays)).setText(weekdaysText(clock.getWeekdays()));
        CheckBox switchBox = (CheckBox) convertView.findViewById(R.id.cb_clock_switch);
        switchBox.setOnCheckedChangeListener(null);
        switchBox.setChecked(clock.getSwitchState() == 1);
        switchBox.setEnabled(connected);
        switchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clock.setSwitchState(((CheckBox) v).isChecked() ? 1 : 0);
                fragment.persistClocks();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClockSelected(clock);
                }
            }
        });
        return convertView;
    }
}
