/*
 * Converts meters into kilometre or mile text for the analysis tables; formatDistance picks the
 * unit from App.isMileUnit, and the static helpers give fixed decimals without rounding.
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.App;

public class UnitFormatter {

    public static double toMiles(double km) {
        return km * 0.62100;
    }

    private static volatile UnitFormatter instance;

    /**
     * Double-checked lazy creation; the volatile field makes the finished instance visible to
     * other threads.
     */
    public static UnitFormatter getInstance() {
        if (instance == null) {
            synchronized (UnitFormatter.class) {
                if (instance == null) {
                    instance = new UnitFormatter();
                }
            }
        }
        return instance;
    }

    /**
     * 将数值截断到指定小数位数
     */
    public static double truncateTo(double value, int decimalPlaces) {
        double multiplier = Math.pow(10, decimalPlaces);
        // The int cast drops extra digits toward zero: 1.239 with 2 places gives 123, then 1.23;
        // -1.239 gives -1.23.
        int intValue = (int) (value * multiplier);
        return intValue / multiplier;
    }

    public static double metersToMiles(int distanceMeters) {
        double distanceKm = distanceMeters / 1000.0;
        return distanceKm*0.62100;
    }

    /**
     * Convert meters to km
     */
    private double metersToKm(int distanceMeters) {
        return distanceMeters / 1000.0;
    }

    /**
     * Return km or mile, with two decimals
     */
    public String formatDistance(int distanceMeters, boolean truncate) {
        double normalizedUnitValue;
        if (App.isMileUnit())
            normalizedUnitValue = metersToMiles(distanceMeters);
        else normalizedUnitValue = metersToKm(distanceMeters);

        // For 1235 m (1.235), truncate gives "1.23" while %.2f alone rounds to "1.24".
        // String.format uses the default locale, so the separator may be a comma.
        return String.format("%.2f", truncate ? truncateTo(normalizedUnitValue, 2) : normalizedUnitValue);
    }

    public static String formatKm(int meters) {
        int km = meters / 1000;
        // The leftover meters become two digits by integer division, padded with a zero: 1234
        // gives "1.23" and 1050 gives "1.05".
        int m = meters % 1000 / 10;
        return m < 10 ? km + ".0" + m : km + "." + m;
    }

    public static String formatKmShort(int meters) {
        int km = meters / 1000;
        // Only one decimal is kept, truncated: 1290 gives "1.2".
        int m = meters % 1000 / 100;
        return km + "." + m;
    }
}
