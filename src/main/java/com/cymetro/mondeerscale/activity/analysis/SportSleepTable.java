/*
 * Two-group table over daily summaries: group 0 is sport and group 1 is sleep, and buildRow sends
 * each to the matching subclass filler for the selected period item. Distances are truncated
 * rather than rounded, because true is passed as truncateDistance.
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;
import com.cymetro.mondeerscale.sql.greendao.DaySummary;
import com.cymetro.mondeerscale.util.DateTimeUtils;

// 运动/睡眠概况
public abstract class SportSleepTable extends DistanceUnitTable<DaySummary> {

    protected abstract void fillSportRow(Object[] row, DaySummary daySummary, int index);
    protected abstract void fillSleepRow(Object[] row, DaySummary daySummary, int index);

    protected SportSleepTable(int leftButtonLevel, int rightButtonLevel, int barWidth,
                                 DateAxis dateConvert, int... childTitleRes) {
        super(true, leftButtonLevel, rightButtonLevel, barWidth,
                new int[]{100000, 8 * 3600}, DaySummaryStore.newDaySummary(DateTimeUtils.getToday()), dateConvert, childTitleRes);
    }

    // 构造名称-数值映射
    @Override
    protected Object[] buildRow(int groupPosition, int childPosition) {
        // Three "-" cells are prepared, but the fillers here set only row[0], so the other two
        // stay "-"; any group past 1 returns all placeholders.
        Object[] out = new Object[]{"-", "-", "-"};
        DaySummary daySummary = items.get(getSelectedIndex()) ;

        if(groupPosition == 0) {
            fillSportRow(out, daySummary, childPosition);

        } else if(groupPosition == 1) {
            //睡眠概况
            fillSleepRow(out, daySummary, childPosition);

        }
        return out;
    }
}
