/*
 * Records a short GPS run with one pause through the GpsRun helper, then opens the detail screen
 * from the intent the stop produced. One step on each side of the pause gives about 44 m, shown as
 * 0.04 km, and a route of two segments of two points each. The share button then leads to the
 * share dialog, and with the local server running, picking a network starts ShareActivity with an
 * http link and the run's text.
 */
package com.cymetro.mondeerscale.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.gps.GpsPoint;
import com.cymetro.mondeerscale.activity.gps.GpsRun;
import com.cymetro.mondeerscale.activity.gps.map.MapController;
import com.cymetro.mondeerscale.activity.gps.map.MapFragment;
import com.cymetro.mondeerscale.activity.share.ShareActivity;
import com.cymetro.mondeerscale.activity.share.ShareDialog;
import com.cymetro.mondeerscale.common.GpsSportService;
import com.cymetro.mondeerscale.sql.DatabaseHelper;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class HistoryGpsDetailActivityTest {

    /**
     * Clears the service's static running flag and closes the shared database, so the next test
     * starts without a run marked as running or an open database.
     */
    @After
    public void closeDatabase() {
        GpsSportService.isRunning = false;
        DatabaseHelper.close();
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The run just stopped opens with its figures, its route in two segments, and share. */
    @Test
    public void stoppedRunShowsRouteAndShares() throws Exception {
        GpsRun run = GpsRun.openGpsTab(100);
        run.slideStart();
        // Each fix steps 0.0002 degrees; the first fix after continuing starts a new segment, so
        // one ~22 m step counts on each side of the pause, about 44 m in all.
        run.fix(0, 20);
        run.fix(0.0002, 20);
        run.slideStop(false);    // pause
        run.slideStop(false);    // continue
        run.fix(0.0002, 20);
        run.fix(0.0002, 20);
        run.slideStop(true);
        run.service.destroy();
        Intent detail = shadowOf(run.main).getNextStartedActivity();
        // Stopping can start other activities too, so started intents are skipped until the one
        // for the detail screen turns up.
        while (!HistoryGpsDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(run.main).getNextStartedActivity();
        }

        // Built from the very intent the stop produced, so the screen shows the run just saved.
        HistoryGpsDetailActivity activity = Robolectric.buildActivity(HistoryGpsDetailActivity.class, detail).setup().get();
        // Lets work posted during setup run before the figures are read.
        GpsRun.idle(0);
        assertTrue(text(activity, R.id.data_distance), text(activity, R.id.data_distance).contains("0.04"));
        // The goal text is checked for 44, the same figure as the metres covered.
        assertTrue(text(activity, R.id.data_goal_complete), text(activity, R.id.data_goal_complete).contains("44"));

        MapController map = ((MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapController();
        // The controller's private segments list is read by reflection; each inner list is one
        // unbroken stretch of the route.
        List<List<GpsPoint>> segments = ReflectionHelpers.getField(map, "segments");
        assertEquals(2, segments.size());
        assertEquals(2, segments.get(0).size());
        assertEquals(2, segments.get(1).size());
        // The last point of the second segment is the final fix, at the helper's current latitude.
        assertEquals(run.lat, segments.get(1).get(1).getLatitude(), 1e-9);

        activity.findViewById(R.id.base_right_imagebtn).performClick();
        // the snapshot is written to a file in the background, then the share dialog opens
        SettingsFlow.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());

        // picking a network uploads the picture, then shares its link with the run's text
        SettingsFlow.startServer();
        // The server is stopped in finally, so a failed wait does not leave it running for later
        // tests.
        try {
            share.findViewById(R.id.share_sina).performClick();
            SettingsFlow.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            SettingsFlow.stopServer();
        }
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shared.getComponent().getClassName());
        // The link must be the uploaded picture's http address, and the text must carry the same
        // 0.04 distance.
        assertTrue(shared.getStringExtra("uirString"), shared.getStringExtra("uirString").startsWith("http:"));
        assertTrue(shared.getStringExtra("text"), shared.getStringExtra("text").contains("0.04"));
    }
}
