/*
 * Tests that logging in pulls the user's sport and sleep rows from the cloud service into
 * SportInfoDao and SleepInfoTable. Each test registers an account and seeds the service with rows
 * through addLoadData, type 0 holding sport fields and type 1 sleep fields. It then logs in
 * through the login screen and waits until two ACTION_SPORT_DATA_CHANGED broadcasts have been
 * sent. The second test gives the user sleep rows only and still expects two broadcasts, even
 * though the sport pull comes back empty.
 */
package com.cymetro.mondeerscale.wankahessian;

import static com.cymetro.mondeerscale.AccountFlow.login;
import static com.cymetro.mondeerscale.AccountFlow.openLogin;
import static com.cymetro.mondeerscale.SettingsFlow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cymetro.mondeerscale.AccountFlow;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The cloud pull of sport and sleep rows after a login. */
@RunWith(AppTestRunner.class)
public class HessianThreadHelperTest {

    @Rule
    public final SettingsFlow.Session session = new SettingsFlow.Session();

    @Test
    public void loginPullsTheUsersCloudSportAndSleepRowsIntoTheLocalTables() throws Exception {
        AccountFlow.registerEmail("pull@example.com", "secret1");
        String userId = AccountFlow.profile("pull@example.com", "secret1").getString("username");
        // A day back from now, so the seeded rows fall on the previous date.
        long yesterday = DateTimeUtils.nowMillis() - 24 * 3600 * 1000L;
        // The first 11 characters of the formatted time are the date and the space after it, so
        // this builds yesterday at 10:20:00.
        String sportStart = DateTimeUtils.formatDateTime(yesterday).substring(0, 11) + "10:20:00";
        String sleepStart = DateTimeUtils.formatDateTime(yesterday).substring(0, 11) + "02:30:00";
        // Rows an earlier phone uploaded for this user.
        HessianUtil.getRService().addLoadData(0, new JSONArray().put(new JSONObject().put("startTime", sportStart)
                .put("steps", 1200).put("calories", 80).put("distance", 900).put("sustain_mins", 15)).toString(), "10086", userId);
        HessianUtil.getRService().addLoadData(1, new JSONArray().put(new JSONObject().put("startTime", sleepStart)
                .put("type", 2)).toString(), "10086", userId);

        login(openLogin(), "pull@example.com", "secret1");
        // The pull finishes after login returns, so the test polls until both tables have been
        // announced.
        await(() -> changes() == 2);

        assertEquals(userId, App.getCurrentUserId());
        // The pulled sport row is stored under its start time string, with its steps kept.
        assertEquals(1200, SportInfoDao.findSport(sportStart).getSteps());
        long sleepAt = DateTimeUtils.parseDate(sleepStart, "yyyy-MM-dd HH:mm:ss").getTime();
        // A sleep row exists at exactly that time when the maximum update time over this
        // zero-length range is positive.
        assertTrue(SleepInfoTable.queryMaxUpdateTime(sleepAt, sleepAt, userId) > 0);
    }

    @Test
    public void aUserWithoutSportRowsStillGetsBothTablesAnnounced() throws Exception {
        AccountFlow.registerEmail("sleeponly@example.com", "secret1");
        String userId = AccountFlow.profile("sleeponly@example.com", "secret1").getString("username");
        String sleepStart = DateTimeUtils.formatDateTime(DateTimeUtils.nowMillis() - 24 * 3600 * 1000L).substring(0, 11) + "02:30:00";
        HessianUtil.getRService().addLoadData(1, new JSONArray().put(new JSONObject().put("startTime", sleepStart)
                .put("type", 2)).toString(), "10086", userId);

        // The sport pull brings back an empty page.
        login(openLogin(), "sleeponly@example.com", "secret1");
        // Waiting for both broadcasts is the test's only check.
        await(() -> changes() == 2);
    }

    /**
     * Counts the broadcasts Robolectric recorded for the application that carry the
     * sport-data-changed action.
     */
    private static long changes() {
        return shadowOf(App.getInstance()).getBroadcastIntents().stream()
                .filter((Intent i) -> "ACTION_SPORT_DATA_CHANGED".equals(i.getAction())).count();
    }
}
