/*
 * Weekly axis: headers show the date and its closing Sunday on two lines, footers join the two
 * with '~' on one line, and units come from weeksBetween.
 */
package com.cymetro.mondeerscale.activity.analysis;

import java.util.Date;

class WeekAxis extends DateAxis {
    @Override
    public String formatHeader(Date date) {
        return formatWeekRange(date, "dd/MM");
    }

    @Override
    public String formatFooter(Date date) {
        return formatWeekRange(date, PeriodSelector.DATE_TEMPLATE).replace('\n', '~');
    }

    @Override
    public int countUnits(Date startDate, Date endDate) {
        return weeksBetween(startDate, endDate);
    }
}
