/*
 * Per-month sport and sleep table: unlike the day table, the goal rate and every sleep row divide
 * the period totals by getDayCount() to give daily averages.
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.sql.greendao.DaySummary;
import com.cymetro.mondeerscale.util.SpanTextUtils;

class MonthSportTable extends SportSleepTable {
    MonthSportTable() {
        super(0, 1,
                ITEM_HEIGHT, new MonthAxis(),
                R.array.analysis_month_sport_data, R.array.analysis_month_sleep_data);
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
                row[0] = UnitFormatter.formatKmShort(daySummary.getStride());
                break;
            }
            case 4: {
                //平均达标率
                int stepGoal = App.getInstance().getUserProfile().getStepGoal();
                // Integer division at each step: 300000 steps with a goal of 10000 gives 3000, and
                // over 30 days gives 100; a goal or day count of 0 throws ArithmeticException.
                row[0] = daySummary.getSteps()*100/stepGoal/getDayCount();
                break;
            }
        }
    }

    @Override
    protected void fillSleepRow(Object[] row, DaySummary daySummary, int index) {
        switch (index) {
            case 0: {
                // Average sleep time per day, e.g. 864000 over 30 days gives 28800 before
                // formatting.
                row[0] = SpanTextUtils.formatDurationSize(daySummary.getSleepTime()/getDayCount(), 3, "black", 0, null);
                break;
            }
            case 1: {
                row[0] = daySummary.getSleepGoalRate()/getDayCount();
                break;
            }
            case 2: {
                // Deep and light sleep are summed before the division, so both are averaged over
                // the same day count.
                row[0] = SpanTextUtils.formatDurationSize((daySummary.getDeepSleep() + daySummary.getLightSleep())/getDayCount(), 3, "black", 0, null);
                break;
            }
        }
    }
}
