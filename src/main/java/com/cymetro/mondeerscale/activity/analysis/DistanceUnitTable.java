/*
 * Base for the sport and GPS tables whose first row is a distance: that row's label names the
 * current mile or kilometre unit, and formatDistance converts meters through UnitFormatter.
 */
package com.cymetro.mondeerscale.activity.analysis;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

// 日周月中使用不同距离单位的统计表格（GPS和运动）
public abstract class  DistanceUnitTable<T extends DataPoint2> extends PeriodSelector<T> {
    /**
     * Set once at construction; true makes formatDistance cut values to two decimals instead of
     * rounding them.
     */
    private boolean truncateDistance;
    private boolean isTruncateDistance() { return truncateDistance; }

    protected DistanceUnitTable(boolean truncateDistance,
                                int leftButtonLevel, int rightButtonLevel, int barWidth,
                                int[] childMaxes, T pointSource,
                                DateAxis dateConvert, int... childTitleRes) {
        super(leftButtonLevel, rightButtonLevel, barWidth, childMaxes, pointSource, dateConvert, childTitleRes);

        this.truncateDistance = truncateDistance;
    }

    /**
     * 如果是距离，显示距离单位（英里或公里）
     */
    @Override
    public String getLabel(int type, int index) {
        // Only child 0 of group 0, the distance row, gets the unit label; every other label comes
        // from PeriodSelector.
        if (index == 0 && type == 0) {
            App app = App.getInstance();
            if(App.isMileUnit())
                return app.getString(R.string.analysis_distance_format_mile);
            return app.getString(R.string.analysis_distance_format_km);
        } else {
            return super.getLabel(type, index);
        }
    }

    /**
     * The truncateDistance flag only decides whether the value is truncated to two decimals before
     * formatting. See UnitFormatter.formatDistance.
     */
    protected String formatDistance(int meter) {
        return UnitFormatter.getInstance().formatDistance(meter, isTruncateDistance());
    }
}
