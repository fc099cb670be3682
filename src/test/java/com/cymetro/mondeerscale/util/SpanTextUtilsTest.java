/*
 * Tests SpanTextUtils' duration text in two forms: a Spanned with colour and size spans, and an
 * HTML string for use inside other text. 3725 seconds shows as 1h2min, 30 seconds as 1min and 0
 * seconds as 0min.
 */
package com.cymetro.mondeerscale.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.cymetro.mondeerscale.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Durations shown as "1h2min" with the numbers in one style and the units in another. */
@RunWith(AppTestRunner.class)
public class SpanTextUtilsTest {

    @Test
    public void durationShowsHoursOnlyWhenPresentAndRoundsSecondsUpToAMinute() {
        // The number style is red at size 30, and the unit style is gray at size 12.
        Spanned text = SpanTextUtils.formatDuration(3725, 30, Color.RED, 12, Color.GRAY);
        assertEquals("1h2min", text.toString());
        // Characters 0 to 1 are the number 1 and characters 1 to 2 are the unit h, so these two
        // lookups check the number span and the unit span.
        assertEquals(Color.RED, text.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.GRAY, text.getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        int numberSize = text.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize();
        int unitSize = text.getSpans(1, 2, AbsoluteSizeSpan.class)[0].getSize();
        // Compares the ratio of the two sizes, 30 / 12 = 2.5, instead of the raw sizes.
        assertEquals(30f / 12f, (float) numberSize / unitSize, 0.1f);

        assertEquals("1min", SpanTextUtils.formatDuration(30, 30, Color.RED, 12, Color.GRAY).toString());
        assertEquals("0min", SpanTextUtils.formatDuration(0, 30, Color.RED, 12, Color.GRAY).toString());

        // The HTML form used inside other strings: bigger numbers, twice-smaller units.
        assertEquals("<big>1</big><small><small>h</small></small><big>2</big><small><small>min</small></small>",
                SpanTextUtils.formatDurationSize(3725, 1, null, -2, null));
        // 2700 s is 45 min with no hours, so no h part appears. The colours wrap the number and
        // the unit in font tags, and size steps of 0 add no big or small tags.
        assertEquals("<font color=\"#ff0000\">45</font><font color=\"#888888\">min</font>",
                SpanTextUtils.formatDurationSize(2700, 0, "#ff0000", 0, "#888888"));
    }
}
