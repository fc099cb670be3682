/*
 * Lets the user pick a numeric goal from a scrolling list in GoalPickerFragment and saves it to
 * SettingsStore. When the intent extra type is "dev", a tab group switches between a step goal and
 * a distance goal. Both are stored as a step count, with a flag recording which tab was used.
 * Otherwise the picker edits the GPS goal. showPicker hands the options, labels and preselected
 * value to the fragment in its argument bundle, and the fragment's save button calls onSave on the
 * host activity, which writes the value and finishes.
 */
package com.cymetro.mondeerscale.activity.devsport;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.CollectionUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.StepDistanceCalculator;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.NumberPickerView;

import java.util.ArrayList;
import java.util.List;

public class GoalSettingActivity extends BaseActivity {

    /**
     * All three lists use steps of 500. Distance runs 1000–12000 (23 values), steps 2000–20000 (37
     * values) and the default list 1000–20000 (39 values). They are built once, when the class
     * loads.
     */
    private static final ArrayList<Integer> distanceOptions = buildRange(1000, 500, 12000);
    private static final ArrayList<Integer> stepGoalOptions = buildRange(2000, 500, 20000);
    private static final ArrayList<Integer> defaultGoalOptions = buildRange(1000, 500, 20000);

    /**
     * Returns the first option at or above value, or the last option if none is that large. This
     * assumes an ascending list. In stepGoalOptions, 7300 → 7500, 100 → 2000 and 25000 → 20000.
     */
    private int findNearestOption(List<Integer> data, int value) {
        int nearest = CollectionUtils.last(data);
        for (int item : data) {
            if (item >= value) {
                nearest = item;
                break;
            }
        }
        return nearest;
    }

    /**
     * Both ends are inclusive, so (1000, 500, 12000) yields 1000, 1500, …, 12000. If end is not
     * reached exactly, the last value is the largest one below it.
     */
    private static ArrayList<Integer> buildRange(int start, int step, int end) {
        ArrayList<Integer> range = new ArrayList<>();
        for (int i = start; i <= end; i += step) {
            range.add(i);
        }
        return range;
    }

    private RadioGroup tabGroup;

    private StepDistanceCalculator unitConverter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_setting);
        setTitle(getString(R.string.wanka_267));
        tabGroup = (RadioGroup) ViewUtils.findView(this, R.id.rg_tab);
        unitConverter = new StepDistanceCalculator(App.getInstance().getUserProfile());
        Intent intent = getIntent();
        if ("dev".equals(intent.getStringExtra("type"))) {
            tabGroup.setVisibility(View.VISIBLE);
            // The listener is attached before the check call below, so that the first check fires
            // it and shows the initial picker.
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    SettingsStore settingsStore = SettingsStore.getInstance();
                    int goalCount = settingsStore.getSportGoal();
                    switch (checkedId) {
                        case R.id.rb_step: {
                            showPicker(getString(R.string.wanka_80), getString(R.string.wanka_271),
                                    stepGoalOptions, findNearestOption(stepGoalOptions, goalCount));
                        }
                        break;
                        case R.id.rb_distance: {

                            // The stored goal is always a step count, so it is converted to a
                            // distance and then snapped onto the distance options.
                            int goalDistance = unitConverter.convertStepsToDistance('0', goalCount);
                            Logger.printAlways("读取目标步数/距离",goalCount,goalDistance);
                            goalDistance = findNearestOption(distanceOptions, goalDistance);
                            showPicker(getString(R.string.wanka_269), getString(R.string.wanka_270),
                                    distanceOptions, goalDistance);
                        }
                        break;
                    }
                }
            });
            SettingsStore settingsStore = SettingsStore.getInstance();
            boolean isSportGoalShow = settingsStore.isSportGoalShow();
            // isSportGoalShow is set to true by onSave when the last save came from the distance
            // tab, so that tab reopens.
            tabGroup.check(isSportGoalShow ? R.id.rb_distance : R.id.rb_step);
        } else {
            tabGroup.setVisibility(View.GONE);
            SettingsStore settingsStore = SettingsStore.getInstance();
            // The stored GPS goal is passed as the preselected value without snapping it to an
            // option.
            showPicker(getString(R.string.wanka_269), getString(R.string.wanka_270), defaultGoalOptions,
                    settingsStore.getGpsGoal());
        }
    }

    /**
     * replace swaps out any picker already in the container, which is what happens on each tab
     * change. The bundle keys must match the ones read in GoalPickerFragment.onCreateView.
     */
    private void showPicker(String unit, String suggest, ArrayList<Integer> options, int defaultGoal) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("list", options);
        args.putString("unit", unit);
        args.putString("suggest", suggest);
        args.putInt("default", defaultGoal);
        Fragment fragment = Fragment.instantiate(this, GoalPickerFragment.class.getName(), args);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public static class GoalPickerFragment extends Fragment implements View.OnClickListener, NumberPickerView.OnSelectListener {

        /**
         * Updated by onSelect, but saving reads the picker's current string directly.
         */
        private String selected;
        private NumberPickerView picker;

        @Override
        public void onSelect(String value) {
            selected = value;
            Logger.printAlways("选中:>>>", value);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.save_layout: {
                    int selectInt = 0;
                    // If the text does not parse, selectInt stays 0 and 0 is saved. The cast
                    // requires the host activity to be a GoalSettingActivity.
                    try {
                        selectInt = Integer.valueOf(picker.getCurrentSelectedStr());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ((GoalSettingActivity) getActivity()).onSave(selectInt);
                }
                break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_goal_setting, null);
            TextView unitView = (TextView) ViewUtils.findView(root, R.id.tv_unit);
            TextView suggestView = (TextView) ViewUtils.findView(root, R.id.tv_suggest);
            picker = (NumberPickerView) ViewUtils.findView(root, R.id.picker);
            View saveLayout = ViewUtils.findView(root, R.id.save_layout);

            picker.setOnSelectListener(this);
            picker.setMinTextSize(18);
            picker.setMaxTextSize(22);
            picker.setEdgeFade(true);

            Bundle bundle = getArguments();
            if (bundle != null) {
                // If a key is missing, the unit falls back to the distance label and the
                // suggestion falls back to a fixed placeholder text.
                String unit = bundle.getString("unit", getString(R.string.wanka_269));
                String suggest = bundle.getString("suggest", "xxxxxxxxxxxxx");
                ArrayList<Integer> data = bundle.getIntegerArrayList("list");
                int defaultValue = bundle.getInt("default");

                unitView.setText(unit);
                suggestView.setText(suggest);
                //设置单位
                picker.setUnitStr(unit);
                picker.setData(data, defaultValue);
            }

            saveLayout.setOnClickListener(this);
            return root;
        }
    }

    /**
     * progress is the value chosen in the picker. On the distance tab it is converted back to
     * steps before storing, and the flag records that the distance tab was used.
     */
    public void onSave(int progress) {
        SettingsStore settingsStore = SettingsStore.getInstance();
        Intent intent = getIntent();
        if ("dev".equals(intent.getStringExtra("type"))) {
            switch (tabGroup.getCheckedRadioButtonId()) {
                case R.id.rb_step: {
                    settingsStore.setSportGoal(progress);
                    settingsStore.setSportGoalShow(false);
                }
                break;
                case R.id.rb_distance: {
                    int steps = unitConverter.convertDistanceToSteps('0', progress);
                    Logger.printAlways("保存>>>>>>>>", steps, progress);
                    settingsStore.setSportGoal(steps);
                    settingsStore.setSportGoalShow(true);
                }
                break;
            }
        } else {
            settingsStore.setGpsGoal(progress);
        }
        // Every branch ends here, so the screen closes after any save.
        finish();
    }
}
