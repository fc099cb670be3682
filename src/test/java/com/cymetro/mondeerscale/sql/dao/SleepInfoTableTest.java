/*
 * Tests the pending side of the sleep upload. Rows inserted with insertOrUpdate are listed by
 * queryNotUploaded and turned into the JSON body by toUploadJson. markUploaded then marks them, so
 * they leave the pending list and carry the upload time. The JSON holds the rows under data and,
 * under removeTime, one window per sleep day, running from 16:00 of the day before to 16:00 of
 * that day.
 */
package com.cymetro.mondeerscale.sql.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.model.SleepInfo;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The sleep upload (RecordUpload): pending rows, the JSON sent, and marking them uploaded. */
@RunWith(AppTestRunner.class)
public class SleepInfoTableTest {

    @Rule
    public final SettingsFlow.OwnUser user = new SettingsFlow.OwnUser();

    /**
     * Adds a pending row for the current user. Another row with the same timestamp updates this
     * one instead of adding a new row.
     */
    private static void pending(String time, String sleepDay, int type) {
        SleepInfo info = new SleepInfo();
        info.setTimestamp(time);
        info.setDayString(sleepDay);
        info.setSleepType((byte) type);
        SleepInfoTable.insertOrUpdate(info, App.getCurrentUserId());
    }

    private static long millis(String time) {
        // Uses the same pattern as the row timestamps, so the expected window bounds compare as
        // epoch millis in the default time zone.
        return DateTimeUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    @Test
    public void uploadJsonReplacesEachSleepDayFromFourPmToFourPm() throws Exception {
        pending("2016-03-04 23:00:00", "2016-03-05", 2);
        pending("2016-03-05 06:00:00", "2016-03-05", 1);
        pending("2016-03-06 01:00:00", "2016-03-06", 2);
        pending("2016-03-06 01:00:00", "2016-03-06", 0); // same time again: the row is updated

        List<SleepInfo> items = SleepInfoTable.queryNotUploaded(-1);
        // Four inserts, but the repeated 01:00 time leaves three rows.
        assertEquals(3, items.size());
        JSONObject json = SleepInfoTable.toUploadJson(items);

        assertEquals(3, json.getJSONArray("data").length());
        JSONArray removeTime = json.getJSONArray("removeTime");
        // Two distinct sleep days, 2016-03-05 and 2016-03-06, give two windows. The 23:00 row of
        // the 4th falls inside the window of the 5th.
        assertEquals(2, removeTime.length());
        assertEquals(millis("2016-03-04 16:00:00"), removeTime.getJSONObject(0).getLong("startTime"));
        assertEquals(millis("2016-03-05 16:00:00"), removeTime.getJSONObject(0).getLong("endTime"));
        assertEquals(millis("2016-03-05 16:00:00"), removeTime.getJSONObject(1).getLong("startTime"));
        assertEquals(millis("2016-03-06 16:00:00"), removeTime.getJSONObject(1).getLong("endTime"));

        // Stores the given upload time on each row and takes the rows off the pending list.
        SleepInfoTable.markUploaded(items, 1457000000000L);
        assertTrue(SleepInfoTable.queryNotUploaded(-1).isEmpty());
        // The range from the first window's start to the second window's end covers all three
        // rows, so the maximum is the upload time set above.
        assertEquals(1457000000000L, SleepInfoTable.queryMaxUpdateTime(millis("2016-03-04 16:00:00"),
                millis("2016-03-06 16:00:00"), App.getCurrentUserId()));
    }
}
