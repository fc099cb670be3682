/*
 * Checks a stopwatch driven by a main-looper Handler: its listener gets a tick as soon as it is
 * registered, another on start and one per second while running, and its elapsed seconds add up
 * only the spans between start and stop.
 */
package com.cymetro.mondeerscale.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.cymetro.mondeerscale.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StopwatchTest {

    /**
     * Elapsed time is read from the wall clock, so real sleeps are what add seconds to it.
     */
    private static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    /**
     * Ticks once at start and then every second while running; the time shown adds up the
     * running spans (read from the wall clock) and leaves out the stopped ones.
     */
    @Test
    public void countsOnlyRunningTime() throws InterruptedException {
        Stopwatch stopwatch = new Stopwatch(new Handler(Looper.getMainLooper()));
        final List<String> ticks = new ArrayList<>();
        stopwatch.setListener(new Stopwatch.TickListener() {
            @Override
            public void onTick(Stopwatch s, String formattedTime) {
                ticks.add(formattedTime);
            }
        });
        // Registering the listener alone delivers the first tick, before start is called.
        assertEquals("00:00:00", ticks.get(0));

        stopwatch.start();
        GpsRun.idle(0);
        // Start adds one tick at once; the three idled seconds below add one each, 2 + 3 = 5.
        assertEquals(2, ticks.size());
        GpsRun.idle(3);
        assertEquals(5, ticks.size());
        sleep(1100);
        stopwatch.stop();
        GpsRun.idle(3);
        // Once stopped, idling the same three seconds brings no further ticks.
        assertEquals(5, ticks.size());
        int firstRun = stopwatch.getElapsedSeconds();
        assertTrue(firstRun >= 1);

        sleep(2500);                      // stopped: not counted
        assertEquals(firstRun, stopwatch.getElapsedSeconds());
        stopwatch.start();
        sleep(1100);
        stopwatch.stop();
        int total = stopwatch.getElapsedSeconds();
        // The second span sleeps 1.1 s, so the total grows by at least one second; the bound below
        // firstRun + 3 leaves room for rounding while keeping the 2.5 s stopped gap out.
        assertTrue(total + " after " + firstRun, total >= firstRun + 1 && total < firstRun + 3);
        // The same elapsed seconds are formatted as hours, minutes and seconds, e.g. 3 s as
        // 00:00:03.
        assertEquals(String.format("00:00:%02d", total), stopwatch.toString());
    }
}
