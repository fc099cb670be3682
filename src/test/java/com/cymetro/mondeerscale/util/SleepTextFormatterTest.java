package com.cymetro.mondeerscale.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The sleep comment: night length (under 7 h, 7-9 h, over 9 h) then deep-sleep share (60/75/90 %). */
@RunWith(AppTestRunner.class)
public class SleepTextFormatterTest {

    private static final int HOUR = 3600;

    @Test
    public void commentFollowsNightLengthAndDeepShare() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String[] less = res.getStringArray(R.array.less_sleep);
        String[] ok = res.getStringArray(R.array.ok_sleep);
        String[] over = res.getStringArray(R.array.over_sleep);

        assertEquals(less[0], SleepTextFormatter.formatSleepText(0, 0, 0, 0, 0));
        assertEquals(less[0], SleepTextFormatter.formatSleepText(6 * HOUR, 0, 0, 0, 0));
        // A value on a bound stays in the lower band: exactly 7 h is short, 75 % is not yet "good".
        assertEquals(less[1], SleepTextFormatter.formatSleepText(7 * HOUR, 7 * HOUR * 75 / 100, 0, 0, 0));
        assertEquals(ok[2], SleepTextFormatter.formatSleepText(8 * HOUR, 8 * HOUR * 80 / 100, 0, 0, 0));
        assertEquals(ok[3], SleepTextFormatter.formatSleepText(9 * HOUR, 9 * HOUR * 95 / 100, 0, 0, 0));
        assertEquals(over[0], SleepTextFormatter.formatSleepText(10 * HOUR, 10 * HOUR * 60 / 100, 0, 0, 0));
        assertEquals(over[3], SleepTextFormatter.formatSleepText(10 * HOUR, 10 * HOUR, 0, 0, 0));
    }
}
