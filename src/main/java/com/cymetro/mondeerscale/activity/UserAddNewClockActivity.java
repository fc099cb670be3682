/*
 * Adds or edits one alarm: hour and minute come from two pickers, and repeat days come from a
 * toggle list. The intent brings the existing alarms as "clocks" and, when editing, the alarm
 * being edited as "curClocks". List taps change weekStates; confirming the days copies them to
 * tempWeekStates and updates the summary text. The finish button checks tempWeekStates with the
 * time against the existing alarms, and either shows a toast or returns result code 1 with the new
 * values.
 */
package com.cymetro.mondeerscale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.adapter.ClockAdapter2;
import com.cymetro.mondeerscale.activity.circle.userinfo.TimePickerDialogs;
import com.cymetro.mondeerscale.model.ClockEntity;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ResUtil;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.NumberPickerView;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unchecked")
public class UserAddNewClockActivity extends BaseActivity {
    LinearLayout repeatLayout;
    TextView weekdaysText;
    ListView listView;
    List<ClockEntity> clocks;
    ClockEntity curClock;
    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;
    ClockAdapter2 adapter;
    /**
     * Defaults for a new alarm (8:08); these are replaced by the edited alarm's time, and picker
     * selections update them.
     */
    int hour = 8, minute = 8;

    /**
     * Day flags the list toggles. The arrays hold 8 entries, but only indices 0 to 6 are read as
     * days.
     */
    private boolean[] weekStates = new boolean[]{
            false, false, false, false,
            false, false, false, false
    };

    /**
     * Day flags the duplicate check and the result use; they are set when the days are confirmed.
     */
    private boolean[] tempWeekStates = new boolean[]{
            false, false, false, false,
            false, false, false, false
    };

    private void initViews() {
        // A non-null curClock means editing, which picks the title; otherwise the screen adds a
        // new alarm.
        if(curClock!= null ){
            setTitle(getString(R.string.wanka_156));
        }else {
            setTitle(getResources().getString(
                    R.string.user_add_new_cloc_tianJiaNaoZhong));
        }
        setRigthBtnText(getResources().getString(R.string.finish));

        weekdaysText = (TextView) findViewById(R.id.tv_weekdays);
        listView = (ListView) findViewById(R.id.lv_weekday);
        repeatLayout = (LinearLayout) findViewById(R.id.ll_chongfuri_choose);

        hourPicker = (NumberPickerView) ViewUtils.findView(this, R.id.picker_hour);
        minutePicker = (NumberPickerView) ViewUtils.findView(this, R.id.picker_min);
        initPickers();
    }

    /**
     * 判断闹钟是否已经存在
     */
    private boolean isClockExist(int hour, int min, boolean[] repeatWeeksChoosed) {
        // Time and repeat days must all match an existing alarm. Arrays.equals compares length and
        // every entry, so 8:08 on different days is not a duplicate. Needs clocks non-empty-safe:
        // an empty list returns false.
        boolean isExist = false;
        Log.d("ClockDebug", "isClockExist clocks size::" + clocks.size());
        for (int i = 0; i < clocks.size(); i++) {
            ClockEntity existingClock = clocks.get(i);
            Log.d("ClockDebug", "isClockExist getRepeatStates::" + existingClock.getHour() + ":" + existingClock.getMinute() + Arrays.toString(existingClock.getWeekdays()));
            if (hour == existingClock.getHour()
                    && min == existingClock.getMinute()
                    && Arrays.equals(repeatWeeksChoosed, existingClock.getWeekdays())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    private void initPickers() {
        // The second argument is the value selected at first, so editing opens on the stored time.
        hourPicker.setData(TimePickerDialogs.getHourItems(), hour);
        minutePicker.setData(TimePickerDialogs.getMinuteItems(), minute);

        hourPicker.setOnSelectListener(new NumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picker texts must parse as integers, or Integer.valueOf throws
                // NumberFormatException.
                hour = Integer.valueOf(text);
            }
        });
        minutePicker.setOnSelectListener(new NumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = Integer.valueOf(text);
            }
        });
    }

    private void confirmWeekdays() {
        String weekStrs = "";

        // This assigns the array reference, so from here on both fields share one array.
        tempWeekStates = weekStates;
        String[] strings = getResources().getStringArray(R.array.week);
        boolean hasAllWeekLoop = true;
        // Builds a space-separated list of day names from the first 7 flags and notes whether any
        // day is off.
        for (int i = 0; i < 7; i++) {
            if (tempWeekStates[i]) {
                weekStrs += strings[i] + " ";
            } else {
                hasAllWeekLoop = false;
            }
        }

        weekdaysText.setText(weekStrs);
        // All 7 days on shows one label, none on shows another, and a mix keeps the list of names.
        if (hasAllWeekLoop) {
            weekdaysText.setText(getString(R.string.wanka_157));
        } else if (!tempWeekStates[0] && !tempWeekStates[1] && !tempWeekStates[2] && !tempWeekStates[3] && !tempWeekStates[4] && !tempWeekStates[5] && !tempWeekStates[6]) {
            weekdaysText.setText(getString(R.string.wanka_155));
        }
        // Hiding the panel also turns on the finish button, which acts only while this panel is
        // hidden.
        repeatLayout.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // This row opens the day panel, and the confirm button inside it commits the choice.
            case R.id.rl_chongfuri://重复选择控件
                repeatLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_add_week_sure:
                confirmWeekdays();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_my_clock);
        // The existing alarms used by the duplicate check.
        clocks = (List<ClockEntity>) getIntent().getSerializableExtra("clocks");
        curClock = (ClockEntity) getIntent().getSerializableExtra("curClocks");
        if(curClock!= null ){
            hour = curClock.getHour();
            minute = curClock.getMinute();
            // Editing starts from the stored repeat days in both arrays.
            weekStates = curClock.getWeekdays();
            tempWeekStates = curClock.getWeekdays();
        }
        initViews();

        adapter = new ClockAdapter2(this,
                weekStates);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Flips the tapped day and redraws the list; the change reaches tempWeekStates
                // only through confirmWeekdays.
                weekStates[position] = !weekStates[position];
                adapter.setWeekStates(weekStates);
                adapter.notifyDataSetChanged();
            }
        });

        // The default summary; when editing, confirmWeekdays replaces it at once with the stored
        // days.
        weekdaysText.setText(getString(R.string.wanka_155));
        if (curClock!= null ) {
            confirmWeekdays();
        }
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        // While the day panel is open the finish button does nothing, so unconfirmed choices are
        // never saved.
        if(repeatLayout.getVisibility() == View.GONE){
            Log.d("ClockDebug", "闹钟已存在：" + hour + ":" + minute + " +星期" + tempWeekStates[0] + tempWeekStates[1] + tempWeekStates[2] + tempWeekStates[3] + tempWeekStates[4] + tempWeekStates[5] + tempWeekStates[6]);
            if (isClockExist(hour, minute, tempWeekStates)) {
                ToastHelper.showToast(ResUtil.getString(UserAddNewClockActivity.this,
                        R.string.UserAddNewClockActivity_naozhongYiCunZai));
            } else {
                Intent intent = new Intent();
                intent.putExtra("hour", hour);
                intent.putExtra("minute", minute);
                intent.putExtra("weeksChoosed", tempWeekStates);
                intent.putExtra("createTime", DateTimeUtils.nowMillis());
                // Result code 1 carries hour, minute, the day flags and the current time in
                // milliseconds as "createTime".
                setResult(1, intent);
                UserAddNewClockActivity.this.finish();
            }
        }
    }
}
