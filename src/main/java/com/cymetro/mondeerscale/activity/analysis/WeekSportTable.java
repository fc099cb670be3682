/*
 * Per-week sport and sleep table with a week axis; like the month table, the goal rate and sleep
 * rows are period totals divided by getDayCount().
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.sql.greendao.DaySummary;
import com.cymetro.mondeerscale.util.SpanTextUtils;

class WeekSportTable extends SportSleepTable {


    WeekSportTable() {
        super(1, 1,
                ITEM_WIDTH, new WeekAxis(),
                R.array.analysis_week_sport_data, R.array.analysis_week_sleep_data);
    }

    @Override
    protected void fillSportRow(Object[] row, DaySummary daySummary, int index) {
        switch (index) {
            case 0: {
                //距离
                row[0] = formatDistance(daySummary.getDistance());
                break;
            }
            case 1: {
                row[0] = daySummary.getSteps();
                break;
            }
            case 2: {
                row[0] = SpanTextUtils.formatDurationSize(daySummary.getSpeed(), 3, "black", 0, null);
                break;
            }
            case 3: {
                // Stride keeps one truncated decimal of the km value, e.g. 1290 gives "1.2".
                row[0] = UnitFormatter.formatKmShort(daySummary.getStride());
                break;
            }
            case 4: {
                //平均达标率
                int stepGoal = App.getInstance().getUserProfile().getStepGoal();
                // Integer steps: 70000 steps with a goal of 10000 gives 700, and over 7 days gives
                // 100; a goal or day count of 0 throws ArithmeticException.
                row[0] = daySummary.getSteps()*100/stepGoal/getDayCount();
                break;
            }
        }
    }

    @Override
    protected void fillSleepRow(Object[] row, DaySummary daySummary, int index) {
        switch (index) {
            case 0: {
                // Average sleep per day, e.g. 201600 over 7 days gives 28800 before formatting.
                row[0] = SpanTextUtils.formatDurationSize(daySummary.getSleepTime()/getDayCount(), 3, "black", 0, null);
                break;
            }
            case 1: {
                row[0] = daySummary.getSleepGoalRate()/getDayCount();
                break;
            }
            case 2: {
                row[0] = SpanTextUtils.formatDurationSize((daySummary.getDeepSleep() + daySummary.getLightSleep())/getDayCount(), 3, "black", 0, null);
                break;
            }
        }
    }
}
