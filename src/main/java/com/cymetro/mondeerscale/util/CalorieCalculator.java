package com.cymetro.mondeerscale.util;

import com.cymetro.mondeerscale.App;

public class CalorieCalculator {
    public static double calcCalories(double weightKgs, double speed, double timeUsed,int exerciseMode) {
        // Speeds of 6 or less give 0. Modes 1 and 3 share one formula, mode 2 has its own; any
        // other mode gives 0.
        // E.g. mode 1, speed 10, 60 kg, timeUsed 3600 gives about 95,829.
        if (speed<=6) return 0;
        double calories = 0;
        switch (exerciseMode) {
            case 1:
            case 3:
                calories =
                        (0.01 * speed * 0.9 + (3.5 + 0.2 * speed)) / 3.5 * weightKgs * timeUsed / 3600.0 * 1000.0;
                break;
            case 2:
                calories =
                        (0.01 * speed * 1.8 + (3.5 + 0.1 * speed)) / 3.5 * weightKgs * timeUsed / 3600.0 * 1000.0;
                break;
        }
        return calories;
    }

    public static double calcCaloriesForUser(double speed, double timeUsed,int exerciseMode) {
        return calcCalories(App.getInstance().getUserProfile().getWeight(), speed, timeUsed,exerciseMode);
    }
}
