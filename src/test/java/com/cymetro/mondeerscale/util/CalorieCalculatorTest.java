package com.cymetro.mondeerscale.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalorieCalculatorTest {

    /**
     * Thousandths of a kcal from weight (kg), speed (m/min), time (s) and sport: running and
     * cycling share one formula, walking has its own; 6 m/min or slower burns nothing.
     */
    @Test
    public void caloriesBySport() {
        double run = CalorieCalculator.calcCalories(60, 10, 3600, 1);
        assertEquals(95828.6, run, 0.1);
        assertEquals(run, CalorieCalculator.calcCalories(60, 10, 3600, 3), 1e-9);
        assertEquals(80228.6, CalorieCalculator.calcCalories(60, 10, 3600, 2), 0.1);
        assertEquals(run / 2, CalorieCalculator.calcCalories(30, 10, 3600, 1), 1e-9);
        assertEquals(run / 4, CalorieCalculator.calcCalories(60, 10, 900, 1), 1e-9);
        assertEquals(0, CalorieCalculator.calcCalories(60, 6, 3600, 1), 0);
        assertEquals(0, CalorieCalculator.calcCalories(60, 10, 3600, 4), 0);
    }
}
