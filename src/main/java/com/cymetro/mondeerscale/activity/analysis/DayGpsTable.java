/*
 * Per-day GPS table whose child rows show distance, speed and duration for the selected day; any
 * other row index shows "-".
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.sql.greendao.GpsDaySummary;
import com.cymetro.mondeerscale.util.SpanTextUtils;

class DayGpsTable extends GpsTable {
    protected DayGpsTable() {
        super(1, 0, ITEM_SIZE_SMALL,
                new DayAxis(), R.array.analysis_day_gps_data);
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
                // Duration is divided by 1000.0, which yields a double, e.g. 90500 becomes 90.5.
                out = (gpsDaySummary.getDuration())/1000.;
                break;
            }
        }
        return out;
    }
}
