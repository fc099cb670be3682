/*
 * Two readings are saved for today, and the history screen is opened from the scale home. The test
 * checks the shown weight average, taps today's bar into the day detail, selects the body-fat
 * gauge and shares a screenshot. A second test calls AnalysisTables.getLevel directly with values
 * on and just beyond the range bounds. ScaleFlow is reset before and after each test, so no state
 * from one test reaches another.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import static com.cymetro.mondeerscale.SettingsFlow.await;
import static com.cymetro.mondeerscale.SettingsFlow.click;
import static com.cymetro.mondeerscale.SettingsFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.ScaleFlow;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.RecordAnalysisActivity.RecordType;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.sql.dao.WeightDao;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

/** The weight history from the scale home, and one day's detail from its bar. */
@RunWith(AppTestRunner.class)
public class RecordAnalysisActivityTest {

    @Before
    public void setUp() throws Exception {
        ScaleFlow.reset();
    }

    @After
    public void tearDown() throws Exception {
        ScaleFlow.reset();
    }

    @Test
    public void historyShowsTodaysAverageAndOpensTheDayDetail() throws Exception {
        SettingsStore.getInstance().setLoginUserId("20001");
        // The visitor (170 cm) weighed twice this morning.
        long now = System.currentTimeMillis();
        // The two readings are one minute apart, so both fall on today's bar.
        WeightDao.insertIfAbsent(new BodyFatRecord(0, 1, 0, 0, 1, 64.0, 15, 55, 3, 38, 7, 1500, 22.1, now - 60000, 0, 0));
        WeightDao.insertIfAbsent(new BodyFatRecord(0, 1, 0, 0, 1, 66.4, 17, 55, 3, 38, 7, 1500, 22.8, now, 0, 0));

        RecordAnalysisActivity history = click(SettingsFlow.startLoggedIn(), R.id.btn_history_data, RecordAnalysisActivity.class);
        TextView value = history.findViewById(R.id.record_analysis_value);
        // The value text fills in after setup, so the test waits for it before reading.
        await(() -> value.getText().length() > 0);
        // 65.2 kg is the mean of 64.0 and 66.4.
        assertEquals(history.getString(R.string.weight) + "  65.2kg", value.getText().toString());

        // Tapping today's bar opens the day's detail.
        Gallery bars = history.findViewById(R.id.record_gallery);
        // The last bar is today's. A null view is enough to fire the item click.
        bars.performItemClick(null, bars.getCount() - 1, 0);
        // The clock is advanced so the work posted by the click runs before the next activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecordDetailActivity detail = next(history, RecordDetailActivity.class);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)) + " " + history.getString(R.string.weight)
                + " details", ((TextView) detail.findViewById(R.id.titleView)).getText().toString());
        // The weight grade reads normal: 65.2 kg lies inside the 53.5 to 69.4 kg range given in
        // the test below.
        assertEquals(history.getString(R.string.record_normal, history.getString(R.string.weight)),
                ((TextView) detail.findViewById(R.id.record_N)).getText().toString());

        // Tapping the body-fat gauge shows the last weighing's fat, the bar selected at first.
        GridView gauges = detail.findViewById(R.id.record_gv);
        await(() -> gauges.getChildCount() > 0);
        // Gauge positions follow RecordType ordinals, so the fat type's ordinal selects the fat
        // gauge.
        gauges.performItemClick(null, RecordType.TYPE_FAT_RECORD.ordinal(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 17 % is the fat of the later reading.
        assertEquals("17%", ((TextView) gauges.getChildAt(RecordType.TYPE_FAT_RECORD.ordinal())
                .findViewById(R.id.record_value)).getText().toString());

        // Its share button hands a screenshot of the detail to the system's chooser.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.base_right_imagebtn).performClick();
        // The started activity is the chooser, and the send intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must point to a file that is not empty.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** The detail's rings grade each value against the current member's range, bounds included. */
    @Test
    public void valuesAreGradedAgainstTheMembersNormalRange() {
        SettingsStore.getInstance().setLoginUserId("20001");
        // The visitor is a man of 170 cm: weight 53.5 to 69.4 kg, body fat 10 to 20 %.
        assertEquals(0, AnalysisTables.getLevel(RecordType.TYPE_WEIGHT_RECORD.ordinal(), 53.4));
        // 53.4 kg is just below the lower bound, so it grades 0, while 53.5 kg is on the bound and
        // grades 1. Each bound counts as inside the range.
        assertEquals(1, AnalysisTables.getLevel(RecordType.TYPE_WEIGHT_RECORD.ordinal(), 53.5));
        assertEquals(1, AnalysisTables.getLevel(RecordType.TYPE_FAT_RECORD.ordinal(), 20));
        // 20 % is on the upper fat bound and grades 1, while 20.1 % is just past it and grades 2.
        assertEquals(2, AnalysisTables.getLevel(RecordType.TYPE_FAT_RECORD.ordinal(), 20.1));
        assertEquals(2, AnalysisTables.getLevel(RecordType.TYPE_BMI_RECORD.ordinal(), 24.1));
    }
}
