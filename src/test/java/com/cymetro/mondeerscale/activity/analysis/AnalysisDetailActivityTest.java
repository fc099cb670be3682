/*
 * A single test saves GPS runs 3 days back and today, opens the GPS chart, and taps today's bar.
 * The day list it opens must show a header and today's two runs, and tapping a run must open the
 * run detail with that run's record as the "data" extra. Bars and rows are awaited with
 * AnalysisActivityTest.waitFor.
 */
package com.cymetro.mondeerscale.activity.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.gps.GpsRun;
import com.cymetro.mondeerscale.activity.history.HistoryGpsDetailActivity;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class AnalysisDetailActivityTest {

    @After
    public void closeDatabase() {
        DatabaseHelper.close();
    }

    /** Tapping today's bar in the GPS chart lists today's runs; a run opens its detail. */
    @Test
    public void dayBarListsItsRunsAndOpensOne() {
        GpsRun run = GpsRun.openGpsTab(5000);
        // The run 3 days back makes 4 bars, so today's bar is at index 3.
        AnalysisActivityTest.saveRun(3, 4000, 1200);
        AnalysisActivityTest.saveRun(0, 1000, 300);
        AnalysisActivityTest.saveRun(0, 2500, 800);
        run.view(R.id.ib_right).performClick();
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class,
                shadowOf(run.main).getNextStartedActivity()).setup().get();
        Gallery gallery = analysis.findViewById(R.id.gallery);
        AnalysisActivityTest.waitFor(gallery.getAdapter(), 4);

        // Taps the bar at index 3, which is today's.
        gallery.performItemClick(gallery.getSelectedView(), 3, 0);
        Intent intent = shadowOf(analysis).getNextStartedActivity();
        assertEquals(AnalysisDetailActivity.class.getName(), intent.getComponent().getClassName());
        AnalysisDetailActivity detail = Robolectric.buildActivity(AnalysisDetailActivity.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        AnalysisActivityTest.waitFor(rows, 3);            // today's header and its two runs

        // Row 2, after the header and the 1000 m run, holds the 2500 m run.
        View second = rows.getView(2, null, list);
        assertTrue(((TextView) second.findViewById(R.id.tv_distance)).getText().toString().contains("2.5"));
        list.performItemClick(second, 2, rows.getItemId(2));
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(HistoryGpsDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The run detail receives the whole record as a serializable extra.
        assertEquals(2500, ((GpsRecord) opened.getSerializableExtra("data")).getDistance());
    }
}
