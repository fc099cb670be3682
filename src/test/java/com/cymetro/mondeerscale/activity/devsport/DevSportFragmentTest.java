/*
 * Tests what a bound simulated band delivers without being asked: its sport record, sleep night
 * and battery level reach the database and the dashboard. It also checks that the sport and sleep
 * circles open their day screens and that pulling the dashboard down asks the band for data. setUp
 * loads the band before BandFlow.startWithBand, so that startup sync has run before any test reads
 * the screen.
 */
package com.cymetro.mondeerscale.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.bluetooth.BandFlow;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.device.SimulatedWristband;

/** A bound band syncs on its own; the dashboard and the day screens show what it sent. */
@RunWith(AppTestRunner.class)
public class DevSportFragmentTest {
    private MainActivity main;
    private long now;
    private SimulatedWristband band;

    @Before
    public void setUp() throws Exception {
        BandFlow.reset();
        // now is read once, so the data timestamps and the day window in the checks agree.
        now = System.currentTimeMillis();
        band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        // Early today, so it counts for today whatever the hour of the run.
        band.addSport(DateTimeUtils.startOfDayMillis(now) + 60000L, 3000, 120, 2000, 30);
        band.addNight(now - 10 * 3600000L, 8);
        // With a battery level set, the dashboard's battery icon cannot be the disconnected one.
        band.setBattery(60);
        main = BandFlow.startWithBand(band);
    }

    @After
    public void tearDown() throws Exception {
        BandFlow.reset();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void boundBandSyncsIntoTheDashboard() {
        // Steps are summed in seconds from the start of today to a day past now, so the one record
        // placed early today counts: 3000.
        assertEquals(3000, SportInfoDao.sumStepsBetween(DateTimeUtils.startOfDayMillis(now) / 1000, now / 1000 + 86400));
        // The single night the band held arrives as 16 stored sleep rows.
        assertEquals(16, SourceSleepDataTable.queryAll().size());
        assertTrue(text(R.id.tv_nowday_sport_sum).startsWith("3000"));
        assertTrue(text(R.id.tv_sport_distance).contains("2.00"));
        // Calories are shown as 0.1 followed by the R.string.wanka_92 text.
        assertEquals("0.1" + main.getString(R.string.wanka_92), text(R.id.tv_sport_calories));
        ImageView battery = main.findViewById(R.id.iv_battary_status);
        // Any drawable passes here except the disconnected one.
        assertNotEquals(R.drawable.dev_sport_power_disconnected, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theCirclesOpenTheDayDetails() {
        main.findViewById(R.id.home_yundongmapan_Home_SportCircle_View).performClick();
        TodaySportActivity sport = SettingsFlow.next(main, TodaySportActivity.class);
        assertEquals("3000", ((TextView) sport.findViewById(R.id.tv_today_sport_steps)).getText().toString());
        assertEquals("2.00", ((TextView) sport.findViewById(R.id.tv_today_sport_distance)).getText().toString());

        main.findViewById(R.id.home_yundongmapan_Home_SleepCircle_View).performClick();
        TodaySleepActivity sleep = SettingsFlow.next(main, TodaySleepActivity.class);
        // The sleep screen is checked only by its title.
        assertEquals(sleep.getString(R.string.today_sleep), ((TextView) sleep.findViewById(R.id.titleView)).getText().toString());
    }

    /** Pulling the dashboard down asks the connected band for fresh data and shows the sync in its header. */
    @Test
    public void pullingTheDashboardSyncsWithTheBand() {
        PtrLayout ptr = main.findViewById(R.id.ptr_layout);
        TextView state = ptr.findViewById(R.id.ptr_tv_state);
        // The number of messages the band had received before the pull; the first message after
        // the pull is at this index.
        int flags = band.getReceived().size();
        long t = SystemClock.uptimeMillis();
        int x = ptr.getWidth() / 2;
        // Down at y 10, moves of 50 px up to y 1500, then up there: far enough for the header to
        // enter its refreshing state.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 1500; y += 50) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1500, 0));
        // Right after release the header shows refreshing, before any band traffic is pumped.
        assertEquals(main.getString(R.string.ptr_refresh_ing), state.getText().toString());
        BandFlow.pump(1);
        // The first message after the pull has data type 112, and once it is handled the header
        // shows complete.
        assertEquals(112, band.getReceived().get(flags).dataType);
        assertEquals(main.getString(R.string.ptr_refresh_complete), state.getText().toString());
    }
}
