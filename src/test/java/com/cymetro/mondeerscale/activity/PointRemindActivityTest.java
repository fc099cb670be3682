/*
 * Tests the reminder popup during a GPS run. GpsRun opens the GPS tab with a goal in metres,
 * starts the run and feeds position fixes. The first test checks that a run with no fix for 10 s
 * asks the user to keep going, and that reaching the goal shows the completion popup once. The
 * second test sends the points-reward broadcast and checks the added points. After each test, the
 * service's static running flag is cleared and the database is closed.
 */
package com.cymetro.mondeerscale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.gps.GpsRun;
import com.cymetro.mondeerscale.common.GpsSportService;
import com.cymetro.mondeerscale.sql.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PointRemindActivityTest {

    @After
    public void stopRun() {
        // The flag is static, so without this reset it would carry into later tests in the same
        // JVM.
        GpsSportService.isRunning = false;
        DatabaseHelper.close();
    }

    /**
     * Checks that the intent targets PointRemindActivity, then builds the screen from that intent
     * so it sees the intent's extras.
     */
    private static PointRemindActivity open(Intent intent) {
        assertEquals(PointRemindActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PointRemindActivity.class, intent).setup().get();
    }

    private static String text(PointRemindActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** No fix for 10 s asks to keep going; reaching the goal shows the medal once. */
    @Test
    public void keepGoingThenGoalReached() {
        GpsRun run = GpsRun.openGpsTab(40);
        run.slideStart();
        // Ten seconds pass with no fix, which triggers the keep-going reminder.
        GpsRun.idle(10);
        PointRemindActivity remind = open(shadowOf(run.main).getNextStartedActivity());
        assertEquals(App.getInstance().getString(R.string.gps_remind_continue), text(remind, R.id.tv_content_pointsRemind));
        // The points line stays hidden for a text-only reminder.
        assertEquals(View.GONE, remind.findViewById(R.id.tv_points_pointsRemind).getVisibility());

        // Offsets of 0.0002 degree are about 22 m each, at roughly 111 km per degree.
        run.fix(0, 20);
        run.fix(0.0002, 20);     // 22 m
        // During the run, reminders are read from the application's started-activity queue rather
        // than the shell's.
        assertEquals(null, shadowOf(App.getInstance()).getNextStartedActivity());
        run.fix(0.0002, 20);     // 44 m: goal of 40 m reached
        remind = open(shadowOf(App.getInstance()).getNextStartedActivity());
        assertEquals(App.getInstance().getString(R.string.gps_goal_complete), text(remind, R.id.tv_content_pointsRemind));
        assertEquals(App.getInstance().getString(R.string.points_remind_ok), text(remind, R.id.tv_ok_pointsRemind));
        remind.findViewById(R.id.tv_ok_pointsRemind).performClick();
        assertTrue(remind.isFinishing());

        // Another fix past the goal starts nothing, so the completion popup appears only once.
        run.fix(0.0002, 20);
        assertEquals(null, shadowOf(App.getInstance()).getNextStartedActivity());
    }

    /** The service's points for a finished goal (its reply, as XmppManager broadcasts it) pop up. */
    @Test
    public void goalPointsFromTheServiceShowTheAddedPoints() {
        // A 5000 m goal cannot be reached here, so only the broadcast can open the popup.
        GpsRun run = GpsRun.openGpsTab(5000);
        App.getInstance().sendBroadcast(new Intent("ACTION_POINTS_REWARD_NOTIFICATION")
                .putExtra("totalPoints", 120).putExtra("addPoint", 5));
        // idle(0) runs pending work without advancing the clock, which lets the broadcast be
        // handled.
        GpsRun.idle(0);
        PointRemindActivity remind = open(shadowOf(run.main).getNextStartedActivity());
        assertEquals(View.VISIBLE, remind.findViewById(R.id.tv_points_pointsRemind).getVisibility());
        // The first argument puts the actual text into the failure message.
        assertTrue(text(remind, R.id.tv_points_pointsRemind), text(remind, R.id.tv_points_pointsRemind).startsWith("+ 5"));
        assertEquals(App.getInstance().getString(R.string.points_remind_context), text(remind, R.id.tv_content_pointsRemind));
    }
}
