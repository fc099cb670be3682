/*
 * GPS tables with one group: the point source starts as a GPS summary for today, childMaxes is
 * {100000}, and each row shows one value from fillGpsRow for the selected period.
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.sql.dao.GpsDaySummaryStore;
import com.cymetro.mondeerscale.sql.greendao.GpsDaySummary;
import com.cymetro.mondeerscale.util.DateTimeUtils;

public abstract class GpsTable extends DistanceUnitTable<GpsDaySummary> {
    protected GpsTable(int leftButtonLevel, int rightButtonLevel, int barWidth,
                       DateAxis dateConvert, int... childTitleRes) {
        // GPS tables pass false for truncateDistance, so distances are rounded by %.2f instead of
        // truncated first.
        super(false, leftButtonLevel, rightButtonLevel, barWidth,
                new int[]{100000}, GpsDaySummaryStore.newGpsDaySummary(DateTimeUtils.getToday()),
                dateConvert, childTitleRes);
    }

    protected abstract Object fillGpsRow(GpsDaySummary gpsDaySummary, int index);

    // 构造名称-数值映射
    @Override
    protected Object[] buildRow(int groupPosition, int childPosition) {
        // Only the selected item and the child position decide the row, and the result has a
        // single cell.
        int index = getSelectedIndex();
        GpsDaySummary gpsDaySummary = items.get(index);
        return new Object[]{fillGpsRow(gpsDaySummary, childPosition)};
    }
}
