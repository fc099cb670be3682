/*
 * Syncs a simulated band bound as type 1 and checks where its data lands: the messages the app
 * sends the band, the sport and sleep rows in the database, the today's-sleep screen and the sleep
 * records uploaded to the back end. The BluetoothScenario rule gives each test a fresh stack and
 * database. The second test also starts the back-end server, opens the main screen through
 * BandFlow.startWithBand and runs the upload service by hand from the queue of started services.
 */
package com.cymetro.mondeerscale.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.activity.devsport.TodaySleepActivity;
import com.cymetro.mondeerscale.common.upload.UploadService;
import com.cymetro.mondeerscale.model.SleepRecord;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SourceSleepDataTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.wankahessian.HessianUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.device.SimulatedWristband;

@RunWith(AppTestRunner.class)
public class WristbandSyncTest {

    @Rule
    public final TestRule bluetooth = BluetoothScenario.rule();

    @Test
    public void boundBandSyncsSportAndSleepIntoDatabase() {
        SimulatedWristband band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
        long now = System.currentTimeMillis();
        // Two sport records, three and two hours ago, whose steps, calories and distance add up to
        // the totals checked below.
        band.addSport(now - 3 * 3600000L, 3000, 120, 2000, 30);
        band.addSport(now - 2 * 3600000L, 1500, 60, 1000, 15);
        // An eight-hour night that began ten hours ago.
        band.addNight(now - 10 * 3600000L, 8);
        BluetoothScenario.startBound(1, band.getAddress());

        String log = band.getReceived().toString();
        assertTrue(log, band.last(3).text.startsWith("request: device info"));
        assertTrue(log, band.last(104).text.startsWith("time sync"));
        // The handshake message the band receives carries the code 000000.
        assertEquals("handshake code: 000000", band.last(110).text);
        assertTrue(log, band.last(102).text.startsWith("user info: id 20001"));

        // The window runs one day either side of now, in seconds, so both records fall inside it:
        // 3000 + 1500 = 4500 steps.
        assertEquals(4500, SportInfoDao.sumStepsBetween(now / 1000 - 86400, now / 1000 + 86400));
        int calories = 0, distance = 0;
        // Takes up to 10 records not yet uploaded; the two synced ones give 120 + 60 = 180
        // calories and 2000 + 1000 = 3000 distance.
        for (SportRecord r : SportInfoDao.findUnuploaded(10)) {
            calories += r.getCalories();
            distance += r.getDistance();
        }
        assertEquals(180, calories);
        assertEquals(3000, distance);
        // An eight-hour night sampled every half hour gives 8 × 2 = 16 raw sleep rows.
        assertEquals(16, SourceSleepDataTable.queryAll().size());
    }

    /**
     * A synced night becomes sleep points of its own: the dashboard's sleep circle opens them as
     * today's sleep, and the sleep upload the sync queued carries them to the back end.
     */
    @Test
    public void syncedNightShowsAsTodaysSleepAndIsUploaded() throws Exception {
        SettingsFlow.startServer();
        try {
            SimulatedWristband band = SimulatedWristband.install("K1", "C0:00:00:00:00:01");
            // Two hours before today's midnight for eight hours: today's sleep, whatever the hour of the run.
            long start = DateTimeUtils.startOfDayMillis(System.currentTimeMillis()) - 2 * 3600000L;
            band.addNight(start, 8);
            MainActivity main = BandFlow.startWithBand(band);
            main.findViewById(R.id.home_yundongmapan_Home_SleepCircle_View).performClick();
            TodaySleepActivity sleep = SettingsFlow.next(main, TodaySleepActivity.class);

            // Samples every half hour: moving at both ends, lying still from the 7th to the 10th.
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
            // Sixteen samples span 15 half-hours, so the shown time runs from start to start + 7.5
            // h, and the total is 15 × 1800 s.
            assertEquals(sleep.getString(R.string.today_sleep_time, hm.format(new Date(start)),
                    hm.format(new Date(start + 15 * 1800000L))), text(sleep, R.id.tv_today_sleep_time));
            assertEquals(sleep.getString(R.string.today_sleep_total, SleepRecord.formatDuration(15 * 1800)),
                    text(sleep, R.id.tv_today_sleep_total));
            // Deep sleep is the four half-hours of lying still; awake time is one half-hour.
            assertEquals(sleep.getString(R.string.today_sleep_deep, SleepRecord.formatDuration(4 * 1800)),
                    text(sleep, R.id.tv_today_sleep_deep));
            assertEquals(sleep.getString(R.string.today_sleep_awake, SleepRecord.formatDuration(1800)),
                    text(sleep, R.id.tv_today_sleep_awake));

            // Drains every service the app started. Only record uploads are built and run; any
            // other start is dropped.
            for (Intent started; (started = shadowOf(App.getInstance()).getNextStartedService()) != null; ) {
                if (started.getIntExtra("type", -1) == UploadService.RECORD) {
                    Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
                }
            }
            // Waits until no sleep row is left marked as not uploaded.
            SettingsFlow.await(() -> SleepInfoTable.queryNotUploaded(-1).isEmpty());
            SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Asks the server for up to 99 records of uploadType 1 for user 20001, from six hours
            // before the night's start to eighteen hours after it.
            JSONArray onServer = new JSONObject(HessianUtil.getRService().getData(new JSONObject().put("uploadType", 1)
                    .put("username", "20001").put("startTime", full.format(new Date(start - 6 * 3600000L)))
                    .put("endTime", full.format(new Date(start + 18 * 3600000L))).put("uploadTime", 0).put("count", 99)
                    .toString())).getJSONArray("data");
            StringBuilder types = new StringBuilder();
            for (int i = 0; i < onServer.length(); i++) {
                types.append(onServer.getJSONObject(i).getInt("type"));
            }
            // The types of the records the server returns, joined in order, must read 12321.
            assertEquals("12321", types.toString());
        } finally {
            SettingsFlow.stopServer();
        }
    }

    private static String text(TodaySleepActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
