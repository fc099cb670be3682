/*
 * Edits the step goal and the sleep goal with two UserMyAimSlider controls and writes each change
 * at once to SettingsStore. The sliders report progress through handleMessage, and each handler
 * adds a fixed offset, snaps the value with roundGoal, saves it, and moves the slider and label
 * back to the stored goal. Sleep goals are shown through formatDuration as hours and minutes of a
 * seconds count.
 */
package com.cymetro.mondeerscale.activity.devsport;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BluetoothListener;
import com.cymetro.mondeerscale.model.GoalModel;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.view.UserMyAimSlider;

public class DevGoalSettingActivity extends BaseActivity implements BluetoothListener {

    private UserMyAimSlider stepSlider;
    private UserMyAimSlider sleepSlider;
    private TextView stepTag;
    private TextView sleepTag;
    GoalPreferences goalPreferences;

    private GoalModel goalModel = new GoalModel();

    // Rounds to the nearest whole or half unit
    private double roundGoal(double value) {
        double ceil = Math.ceil(value);
        double floor = Math.floor(value);
        double result;
        // Fractions below .4 go down and fractions of .7 or more go up; everything else becomes
        // .5. For example, 7.3 → 7, 7.4 → 7.5, 7.7 → 8, and whole numbers stay as they are.
        if (value > floor && value < floor + 0.4) {
            result = floor;
        } else if (value <= ceil && value >= ceil - 0.3) {
            result = ceil;
        } else {
            result = floor + 0.5;
        }
        return result;
    }

    /**
     * A thin pass-through to the SettingsStore singleton. Nothing is cached, so each getter reads
     * the current stored value.
     */
    class GoalPreferences {
        public int getStepGoal() {
            return SettingsStore.getInstance().getSportGoal();
        }

        public void setStepGoal(int goal) {
            SettingsStore.getInstance().setSportGoal(goal);
        }

        public int getSleepGoal() {
            return SettingsStore.getInstance().getSleepGoal();
        }

        public void setSleepGoal(int goal) {
            SettingsStore.getInstance().setSleepGoal(goal);
        }
    }

    private void refreshViews(GoalPreferences goalModel) {
        int stepGoal = goalModel.getStepGoal();
        int sleepGoal = goalModel.getSleepGoal();
        // Slider progress is the goal minus a fixed offset: 2000 for steps and 18000 for sleep.
        // These are the same offsets onStepChanged and onSleepChanged add back.
        stepSlider.setProgress(stepGoal - 2000);
        sleepSlider.setProgress(sleepGoal - 18000);
        stepTag.setText(goalModel.getStepGoal() + this.getResources().getString(R.string.bu));
        String goalStr = formatDuration(goalModel.getSleepGoal());
        sleepTag.setText(goalStr);

    }

    private void onStepChanged(int progress) {
        int goal = 1000;
        // Goals snap to multiples of 500. For example, progress 5300 gives 7.3 → 7 → 7000, and
        // progress 5600 gives 7.6 → 7.5 → 7500.
        goal = (int) (roundGoal((progress + 2000) / (double) goal) * (double) goal);
        goalPreferences.setStepGoal(goal);
        // The slider is set again from the stored goal, so it jumps to the snapped position.
        stepSlider.setProgress(goalPreferences.getStepGoal() - 2000);
        stepTag.setText(goalPreferences.getStepGoal() + getString(R.string.wanka_80));
    }

    private void onSleepChanged(int progress) {
        int goal = 1800;
        // Goals snap to multiples of 900. For example, progress 9700 gives 27700 / 1800 ≈ 15.39 →
        // 15 → 27000, which formatDuration shows as 7 hours 30 minutes.
        goal = (int) (roundGoal((progress + 18000) / (double) goal) * (double) goal);
        goalPreferences.setSleepGoal(goal);
        sleepSlider.setProgress(goalPreferences.getSleepGoal() - 18000);
        String goalStr = formatDuration(goalPreferences.getSleepGoal());
        sleepTag.setText(goalStr);
    }

    /**
     * The value is treated as seconds. Leftover minutes of 5 or less are dropped and 55 or more
     * round up to the next hour, so 3300 → 1 hour 0 minutes and 19800 → 5 hours 30 minutes.
     */
    public String formatDuration(int value) {
        int hour, minute;
        hour = (value / 60) / 60;
        minute = (value / 60) % 60;
        if (minute <= 5)
            minute = 0;
        if (minute >= 55) {
            hour++;
            minute = 0;
        }
        return hour + getString(R.string.wanka_38) + minute + getString(R.string.wanka_39);
    }

    public void initViews() {
        stepSlider = (UserMyAimSlider) findViewById(R.id.user_my_aim_stepSlider);
        // The ids 1 and 2 passed to init are the message codes handleMessage switches on.
        stepSlider.init(this, 1);
        stepSlider.setMaxValue(18000);

        sleepSlider = (UserMyAimSlider) findViewById(R.id.user_my_aim_sleepSlider);
        sleepSlider.setMaxValue(18000);
        sleepSlider.setIv_item(R.drawable.sleep_long_thumb_bkg);
        sleepSlider.setIv_progress(R.drawable.sleep_long_full_bkg);
        sleepSlider.setIv_background(R.drawable.sleep_long_bkg);
        sleepSlider.init(this, 2);

        stepTag = (TextView) findViewById(R.id.user_my_aim_stepTag);
        sleepTag = (TextView) findViewById(R.id.user_my_aim_sleepTag);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj carries the slider progress as an Integer. Other codes are ignored.
        switch (msg.what) {
            case 1:
                onStepChanged((Integer) msg.obj);

                break;
            case 2:
                onSleepChanged((Integer) msg.obj);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_goal_setting);
        setTitle(getString(R.string.wanka_267));
        goalPreferences = new GoalPreferences();
        initViews();
        refreshViews(goalPreferences);
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();

    }
}
