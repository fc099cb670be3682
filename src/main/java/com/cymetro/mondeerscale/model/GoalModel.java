package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.util.SettingsStore;

/**
 * The daily goals of the wristband: steps, and sleep in seconds, kept in the settings.
 */
public class GoalModel {

    public int getStepGoal() {
        return SettingsStore.getInstance().getSportGoal();
    }

    public void setStepGoal(int goal) {
        SettingsStore.getInstance().setSportGoal(goal);
    }

    public int getSleepGoal() {
        return SettingsStore.getInstance().getSleepGoal();
    }

    public void setSleepGoal(int goal) {
        SettingsStore.getInstance().setSleepGoal(goal);
    }
}
