package com.cymetro.mondeerscale.util;

import java.util.Random;

public class MathUtil {
    /**
     * Rounds half away from zero. For example, (1.25, 1) gives 1.3 and (-1.25, 1) gives -1.3.
     */
    public static double roundToDecimals(double d, int c) {
        //c是小数位数

        double temp = Math.pow(10.0D, (double) c);
        double c1 = d * temp;
        long l1 = roundToLong(c1);
        double d1 = (double) l1;
        return (double) (d1 / temp);
    }

    /**
     * Truncates toward zero through an int, so f times 10 to the c must fit in int range.
     */
    public static double truncateToDecimals(double f, int c) {
        //c是小数位数

        double temp = Math.pow(10.0D, (double) c);
        double c1 = f * temp;
        int l1 = (int) c1;
        double d1 = (double) l1;
        return (double) (d1 / temp);
    }

    public static long roundToLong(double d) {
        double temp = d > 0 ? 0.5 : -0.5;
        return (long) (d + temp);
    }

    public static int roundFloatToInt(float f) {
        int i1 = f > 0 ? 1 : -1;
        double d1 = f + 0.5 * i1;
        return (int) d1;
    }

    public static Random random = new Random();

    /**
     * Both ends are inclusive, and max must not be below min. All callers share one Random.
     */
    public static int randomIntInRange(int min, int max) {
        return random.nextInt(max + 1 - min) + min;
    }

}
