package com.cymetro.mondeerscale.util;

/**
 * Maps a number onto one of n+1 values split by n ascending thresholds: values[i] where i is the
 * count of thresholds below the number (a number equal to a threshold stays in the lower range).
 */
public class RangeMapper<V> {
    private final Double[] thresholds;
    private final V[] values;

    public RangeMapper(Double[] thresholds, V[] values) {
        this.thresholds = thresholds;
        this.values = values;
    }

    public V map(Double value) {
        int i = 0;
        while (i < thresholds.length && thresholds[i] < value) {
            i++;
        }
        return values[i];
    }
}
