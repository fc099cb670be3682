/*
 * Converts weights between kilograms, pounds and stones, with results kept to one decimal place.
 */
package com.cymetro.mondeerscale.util;

public class WeightUnits {
    public static float kgToLb(float kg) {
        return (int) (((int) (kg * 10)) * 2.204) / 10f;
    }

    public static float lbToKg(int lb) {
        return (int) (lb / 2.204 + 0.5) / 10f;
    }

    public static float kgToStone(float kg) {
        return Math.round((0.157473f * kg) * 10) / 10f;
    }

}
