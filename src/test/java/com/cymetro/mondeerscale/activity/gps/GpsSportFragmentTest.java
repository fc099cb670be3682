package com.cymetro.mondeerscale.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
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
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(AppTestRunner.class)
public class GpsSportFragmentTest {

    @After
    public void closeDatabase() {
        GpsSportService.isRunning = false;
        DatabaseHelper.close();
    }

    /** Start a run on the GPS tab, move with GPS fixes, pause, continue, stop: all is saved. */
    @Test
    public void recordedRunIsSavedAndOpened() throws Exception {
        // The clips the app plays, told apart by where each lies in the app's package; each lasts 0.1 s.
        AssetManager assets = App.getInstance().getAssets();
        Map<Long, String> clips = new HashMap<>();
        for (String name : assets.list("")) {
            if (name.endsWith(".mp3")) clips.put(assets.openFd(name).getStartOffset(), name);
        }
        List<String> spoken = new ArrayList<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            spoken.add(clips.get(offset));
            return clips.get(offset);
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        SettingsStore.getInstance().setSexAudio(0); // the woman's voice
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

        // Start, pause, continue and stop were announced in the chosen voice, the stop with the run's summary.
        GpsRun.idle(10);
        assertEquals(Arrays.asList("en_female_activity_started.mp3", "en_female_activity_paused.mp3", "en_female_activity_resumed.mp3",
                "en_female_you_have_completed.mp3", "en_female_0.mp3", "en_female_point.mp3", "en_female_0.mp3", "en_female_9.mp3",
                "en_female_kilometer.mp3"), spoken.subList(0, 9));
        assertEquals("en_female_kcal.mp3", spoken.get(spoken.size() - 1));

        // A second run of the session: the bar shown again pauses and stops at the first slide.
        service = run.slideStart();
        run.slideStop(false);
        assertTrue(service.isPaused());
        run.slideStop(true);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
