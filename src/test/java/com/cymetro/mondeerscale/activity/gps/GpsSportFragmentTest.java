package com.cymetro.mondeerscale.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.history.HistoryGpsDetailActivity;
import com.cymetro.mondeerscale.common.GpsSportService;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.dao.GpsDaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.GpsPointStore;
import com.cymetro.mondeerscale.sql.dao.SportSectionDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GpsSportFragmentTest {

    @After
    public void closeDatabase() {
        GpsSportService.isRunning = false;
        DatabaseHelper.close();
    }

    /** J37: start a run on the GPS tab, move with GPS fixes, pause, continue, stop: all is saved. */
    @Test
    public void recordedRunIsSavedAndOpened() {
        GpsRun run = GpsRun.openGpsTab(5000);
        GpsSportService service = run.slideStart();
        assertEquals(View.VISIBLE, run.view(R.id.gps_sport_pause_stop).getVisibility());

        run.fix(0, 20);          // first point
        run.fix(0.0002, 20);     // ~22 m
        run.fix(0.0002, 200);    // too inaccurate: dropped
        run.fix(0.0002, 20);     // ~22 m from the last accepted point
        run.slideStop(false);    // pause
        assertTrue(service.isPaused());
        run.fix(0.0002, 20);     // paused: dropped
        run.slideStop(false);    // continue
        assertFalse(service.isPaused());
        run.fix(0.0002, 20);     // new segment, no distance across the pause
        run.fix(0.0002, 20);

        assertEquals(4 * 22.2, service.getTotalDistance(), 1.0);
        assertTrue(service.getCalories() > 0);
        assertEquals("0.09", ((TextView) run.view(R.id.gps_sport_distance)).getText().toString().replaceAll("[^0-9.]", ""));

        String sportId = service.getSportId();
        run.slideStop(true);
        assertTrue(shadowOf(service).isStoppedBySelf());
        run.service.destroy();

        assertEquals(5, GpsPointStore.queryGpsPoints(sportId).size());
        GpsRecord section = SportSectionDao.getByDay(DateTimeUtils.formatDate(new java.util.Date(service.getStartTime()), "yyyy-MM-dd")).get(0);
        assertEquals(sportId, section.getSportId());
        assertEquals(1, section.getType());
        assertEquals(89, section.getDistance());
        assertTrue(section.getDuration() >= 4);
        assertTrue(GpsDaySummaryStore.getGpsDaySummary(DateTimeUtils.startOfDay(service.getStartTime())).getNeedUpdateSport());

        Intent detail = shadowOf(run.main).getNextStartedActivity();
        assertEquals(HistoryGpsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(sportId, ((GpsRecord) detail.getSerializableExtra("data")).getSportId());
    }
}
