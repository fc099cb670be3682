/*
 * Per-week GPS table with a week axis; its rows are distance, speed, and duration divided by
 * 1000.0 as a double, while other indexes show "-".
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.sql.greendao.GpsDaySummary;
import com.cymetro.mondeerscale.util.SpanTextUtils;

class WeekGpsTable extends GpsTable {

    protected WeekGpsTable() {
        super(1, 1, ITEM_WIDTH,
                new WeekAxis(), R.array.analysis_week_gps_data);
    }

    @Override
    protected Object fillGpsRow(GpsDaySummary gpsDaySummary, int index) {
        Object out = "-";
        switch (index) {
            case 0: {
                out = formatDistance(gpsDaySummary.getDistance());
                break;
            }
            case 1: {
                out = SpanTextUtils.formatDurationSize(gpsDaySummary.getSpeed(), 3, "black", 0, null);
                break;
            }
            case 2: {
                // e.g. a duration of 90500 becomes 90.5.
                out = (gpsDaySummary.getDuration())/1000.;
                break;
            }
        }
        return out;
    }

}
