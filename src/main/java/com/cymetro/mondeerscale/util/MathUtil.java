/*
 * Rounds and truncates numbers and draws random integers from one shared Random.
 */
package com.cymetro.mondeerscale.util;

import java.util.Random;

public class MathUtil {
    public static double roundToDecimals(double value, int decimals) {
        //decimals是小数位数

        double scale = Math.pow(10.0D, (double) decimals);
        double scaled = value * scale;
        // Example: 1.26 to 1 decimal gives 12.6, then 13, then 1.3.
        long rounded = roundToLong(scaled);
        return rounded / scale;
    }

    /**
     * Truncates toward zero through an int, so value * 10^decimals must fit in int range.
     */
    public static double truncateToDecimals(double value, int decimals) {
        //decimals是小数位数

        double scale = Math.pow(10.0D, (double) decimals);
        double scaled = value * scale;
        int truncated = (int) scaled;
        return truncated / scale;
    }

    public static long roundToLong(double d) {
        // Rounds half away from zero: 2.5 gives 3, and -2.5 gives -3.
        double half = d > 0 ? 0.5 : -0.5;
        return (long) (d + half);
    }

    public static int roundFloatToInt(float f) {
        // Zero takes the negative branch, but -0.5 still truncates to 0.
        int sign = f > 0 ? 1 : -1;
        double shifted = f + 0.5 * sign;
        return (int) shifted;
    }

    public static Random random = new Random();

    public static int randomIntInRange(int min, int max) {
        // Both bounds are inclusive; max must be at least min, or nextInt throws.
        return random.nextInt(max + 1 - min) + min;
    }

}
