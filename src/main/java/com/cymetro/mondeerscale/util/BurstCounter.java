/*
 * Counts tick calls that arrive within intervalMillis of the previous tick; a longer gap resets
 * the count. After threshold quick ticks, the subclass hook runs and counting restarts.
 */
package com.cymetro.mondeerscale.util;

public abstract class BurstCounter {
    private int count = 0;
    private long lastTickTime = 0;

    private int threshold;
    private long intervalMillis;

    public BurstCounter(long intervalMillis, int threshold) {
        this.intervalMillis = intervalMillis;
        this.threshold = threshold;
    }

    protected abstract void onThresholdReached();

    public void tick() {
        // Example: with interval 500 and threshold 3, the first tick only resets, so four ticks
        // 100 ms apart fire once.
        if (System.currentTimeMillis() - lastTickTime < intervalMillis) {
            count++;
            if (count >= threshold) {
                onThresholdReached();
                count = 0;
            }
        } else {
            count = 0;
        }

        lastTickTime = System.currentTimeMillis();
    }
}
