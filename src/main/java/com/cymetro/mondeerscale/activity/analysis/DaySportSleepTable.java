/*
 * Per-day sport and sleep table: fillSportRow and fillSleepRow write one child row's value into
 * row[0] of the placeholder array from SportSleepTable.buildRow, and an unmatched index leaves it
 * as "-".
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.sql.greendao.DaySummary;
import com.cymetro.mondeerscale.util.SpanTextUtils;

class DaySportSleepTable extends SportSleepTable {
    DaySportSleepTable() {
        super(1, 1,
                ITEM_SIZE_SMALL, new DayAxis(),
                R.array.analysis_day_sport_data, R.array.analysis_day_sleep_data);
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
                // Stride in mm is shown as m with one truncated decimal, e.g. 750 gives
                // "0.7".
                row[0] = UnitFormatter.formatKmShort(daySummary.getStride());
                break;
            }
            case 4: {
                //达标率
                int stepGoal = App.getInstance().getUserProfile().getStepGoal();
                // Goal rate as a truncated whole percent: 7500 steps against a goal of 10000 gives
                // 75; a goal of 0 makes the division throw ArithmeticException.
                row[0] = daySummary.getSteps()*100 / stepGoal;
                break;
            }
        }
    }

    @Override
    protected void fillSleepRow(Object[] row, DaySummary daySummary, int index) {
        switch (index) {
            case 0: {
                row[0] = SpanTextUtils.formatDurationSize(daySummary.getSleepTime(), 3, "black", 0, null);
                break;
            }
            case 1: {
                // Shown as stored, with no division by the day count, unlike the week and month
                // tables.
                row[0] = daySummary.getSleepGoalRate();
                break;
            }
            case 2: {
                // Deep plus light sleep divided by getDayCount(), e.g. 300 and 180 with a count of
                // 1 gives 480 before formatting.
                row[0] = SpanTextUtils.formatDurationSize((daySummary.getDeepSleep() + daySummary.getLightSleep()) / getDayCount(), 3, "black", 0, null);
                break;
            }
        }
    }
}
