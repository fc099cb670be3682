/*
 * Elapsed-time counter that sums running intervals and ticks once a second on the given Handler.
 * start records a start time and posts the tick, and stop adds that interval to accumulatedMillis
 * and cancels the tick, so start and stop can repeat to pause and resume. Each tick formats the
 * elapsed seconds as three two-digit fields through toString and passes them to the listener.
 */
package com.cymetro.mondeerscale.activity.gps;

import android.os.Handler;

import com.cymetro.mondeerscale.util.DateTimeUtils;

/**运动时计时器
 */

public class Stopwatch
{
    private Handler handler;
    private boolean running = false;
    private long accumulatedMillis;
    private long startMillis;
    private TickListener listener;

    public Stopwatch(Handler handler) {
        this.handler = handler;
        accumulatedMillis = 0;
        startMillis = 0;
    }

    public synchronized void start() {
        if (!running) {
            startMillis = System.currentTimeMillis();
            handler.post(tickRunnable);
            running = true;
        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            // Fires one update at once, so a newly attached listener shows the current time
            // without waiting for a tick.
            this.listener.onTick(this, toString());
        }
    }

    public void stop() {
        if (running) {
            accumulatedMillis += System.currentTimeMillis() - startMillis;
            handler.removeCallbacks(tickRunnable);
            running = false;
        }
    }

    public int getElapsedSeconds() {
        // startMillis is 0 only before the first start, so a watch that was never started reads 0.
        if (startMillis == 0) {
            return 0;
        } else {
            if (running) {
                // For example, 5000 ms banked plus 2500 ms into the current run gives 7 seconds;
                // the fraction is truncated.
                return (int) ((System.currentTimeMillis() - startMillis + accumulatedMillis) / 1000);
            } else {
                return (int) (accumulatedMillis / 1000);
            }
        }
    }

    @Override
    public String toString() {
        int elapsedSeconds = getElapsedSeconds();
        int[] ints = DateTimeUtils.splitTime(elapsedSeconds);
        return String.format("%02d:%02d:%02d", ints[0], ints[1], ints[2]);
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onTick(Stopwatch.this, Stopwatch.this.toString());
            // Reposts itself every second until stop removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public interface TickListener {
        void onTick(Stopwatch stopwatch, String formattedTime);
    }

}
