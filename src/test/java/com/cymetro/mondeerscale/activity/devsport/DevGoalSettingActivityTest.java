/*
 * Tests goal setting: the step and sleep sliders on DevGoalSettingActivity, and a distance goal on
 * GoalSettingActivity, reached from today's sport screen. Each test starts from
 * BandFlow.startWithBand, so a simulated band is bound and a saved step goal is sent to it, where
 * band.last(115) reads it back. Saved goals are checked in SettingsStore and on the goal screens.
 */
package com.cymetro.mondeerscale.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.gps.GpsRun;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.view.PickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.SimulatedWristband;

/** Step and sleep goals, set on the goal screens and sent to the band. */
@RunWith(AppTestRunner.class)
public class DevGoalSettingActivityTest {
    /**
     * A fresh band for each test, bound in setUp.
     */
    private SimulatedWristband band;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        BandFlow.reset();
        band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        // The main screen the tests start from, with the band already bound.
        main = BandFlow.startWithBand(band);
    }

    @After
    public void tearDown() throws Exception {
        BandFlow.reset();
    }

    /** The user drags the slider from its start to the given progress and lets go there. */
    private static void drag(SeekBar slider, int progress) {
        // The track runs between the left and right padding, and progress p maps to start + track
        // * p / max; a drag to max ends at the track's right end.
        float start = slider.getPaddingLeft();
        float track = slider.getWidth() - start - slider.getPaddingRight();
        // The finger goes down at the track start, mid-height, and is lifted at the target point
        // through GpsRun.drag's ten-move drag.
        GpsRun.drag(slider, start, start + track * progress / slider.getMax(), slider.getHeight() / 2f);
    }

    @Test
    public void slidersSnapTheGoalsAndSendTheStepGoal() {
        DevGoalSettingActivity goals = SettingsFlow.click(main, R.id.btn_goal_setting, DevGoalSettingActivity.class);
        drag(goals.findViewById(R.id.user_my_aim_stepSlider), 5300);
        drag(goals.findViewById(R.id.user_my_aim_sleepSlider), 10000);
        // The pumps let the step goal reach the band before its last message is read.
        BandFlow.pump(3);

        // 2000 + 5300 steps snap to 7000; 5 h + 10000 s snap to 27900 s, shown as 7 h 45 min.
        assertEquals(7000, SettingsStore.getInstance().getSportGoal());
        // Only the leading number of the tag is checked.
        assertTrue(((TextView) goals.findViewById(R.id.user_my_aim_stepTag)).getText().toString().startsWith("7000"));
        assertEquals(27900, SettingsStore.getInstance().getSleepGoal());
        // The expected text comes from the activity's own formatDuration, so it follows the
        // screen's format.
        assertEquals(goals.formatDuration(27900), ((TextView) goals.findViewById(R.id.user_my_aim_sleepTag)).getText().toString());
        assertEquals("step goal: 7000", band.last(115).text);
    }

    @Test
    public void aDistanceGoalIsKeptAsStepsAndShownAsThatDistanceAgain() {
        // Tapping the sport circle opens today's sport screen, whose settingoal entry opens the
        // goal editor.
        main.findViewById(R.id.home_yundongmapan_Home_SportCircle_View).performClick();
        TodaySportActivity today = SettingsFlow.next(main, TodaySportActivity.class);
        GoalSettingActivity goal = SettingsFlow.click(today, R.id.settingoal, GoalSettingActivity.class);
        // Switching to distance changes the picker; idling lets it settle before its selection is
        // read.
        goal.findViewById(R.id.rb_distance).performClick();
        SettingsFlow.idle();
        String distance = ((PickerView) goal.findViewById(R.id.picker)).getCurrentSelectedStr();
        goal.findViewById(R.id.save_layout).performClick();
        BandFlow.pump(3);

        // Saving sets the sport goal to be shown and stores it as a step count, the same count
        // that is sent to the band.
        assertTrue(SettingsStore.getInstance().isSportGoalShow());
        int steps = SettingsStore.getInstance().getSportGoal();
        assertEquals("step goal: " + steps, band.last(115).text);
        // Reopened from the same screen, the picker must select the same distance again, so the
        // stored steps convert back to the chosen distance.
        GoalSettingActivity again = SettingsFlow.click(today, R.id.settingoal, GoalSettingActivity.class);
        SettingsFlow.idle();
        assertEquals(distance, ((PickerView) again.findViewById(R.id.picker)).getCurrentSelectedStr());
    }
}
