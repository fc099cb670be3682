/*
 * Base for period pickers: keeps a list of items, each with a date and a row of counts, plus a
 * selected index that is clamped on read. From these it builds a cached ChartData with one bar
 * label per item. It also gives the date range of the selected item, which ends the day before the
 * next item starts. Subclasses supply button levels, bar width, series floors, the first item, a
 * DateAxis and string-array resources.
 */
package com.cymetro.mondeerscale.activity.analysis;


import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class PeriodSelector<T extends DataPoint2> {

    /**
     * The constructor puts the first item in, so a new selector is not empty until setItems
     * replaces the list.
     */
    protected List<T> items = new ArrayList<T>();
    protected int selectedIndex = -1;

    //列表头的日期模板
    public final static String DATE_TEMPLATE = App.getInstance().getStringOrNull(R.string.list_head_date_temlate);
    //缓存的图表数据, 为null时重新生成
    ChartData chartData = null;

    protected String[][] labelArrays;

    public final static int ITEM_HEIGHT = DensityUtils.dpToPx(40);
    public final static int ITEM_WIDTH = DensityUtils.dpToPx(40);
    public final static int ITEM_SIZE_SMALL = DensityUtils.dpToPx(32);
    private int leftButtonLevel;
    private int rightButtonLevel;
    private int barWidth;
    private int[] defaultMaxes;
    private DateAxis dateCalc;
    private T firstItem;

    /**
     * Keeps the current selection when its date lies between start and end; otherwise returns the
     * number of DateAxis units from the first item's date to end. An empty list gives -1.
     */
    public int findIndex(Date start, Date end) {
        if (items.size() == 0) return -1;

        if (DateAxis.isBetween(items.get(getSelectedIndex()).getDate(), start, end)) {
            return getSelectedIndex();
        } else {
            return dateCalc.countUnits(items.get(0).getDate(), end);
        }
    }

    protected PeriodSelector(int leftButtonLevel, int rightButtonLevel, int barWidth, int[] defaultMaxes
            , T firstItem, DateAxis dateCalc, int... stringArrayIdArray) {
        this.leftButtonLevel = leftButtonLevel;
        this.rightButtonLevel = rightButtonLevel;
        this.barWidth = barWidth;
        this.dateCalc = dateCalc;
        this.firstItem = firstItem;
        items.add(firstItem);
        this.defaultMaxes = defaultMaxes;
        labelArrays = new String[stringArrayIdArray.length][];
        for (int i = 0; i < stringArrayIdArray.length; i++) {
            labelArrays[i] = App.getInstance().getResources().getStringArray(stringArrayIdArray[i]);
        }
    }

    public DateAxis getDateCalc() {
        return dateCalc;
    }

    public String getLabel(int series, int index) {
        return labelArrays[series][index];
    }

    protected abstract Object[] buildRow(int index, int yPos);

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * 替换数据, 选中项保持与末尾的相对位置
     */
    public void setItems(List<T> items) {
        // Keeps the distance from the end: size 10 with index 7 is 3 from the end, so a new list
        // of 12 selects index 9.
        int selectedFromEnd = this.items.size() - getSelectedIndex();
        this.items = items;
        selectedIndex = items.size() - selectedFromEnd;
        //需要重新生成ChartData
        chartData = null;
        System.gc();
    }

    public int getLabelCount(int series) {
        return labelArrays[series].length;
    }

    public ChartData getChartData() {
        if (chartData == null) {
            // The floors fix the series count, so each item's getCounts must return exactly that
            // many values or addLabel throws.
            chartData = new ChartData(defaultMaxes);
            for (T item : items) {
                chartData.addLabel(dateCalc.formatHeader(item.getDate()), item.getCounts());
            }
        }
        return chartData;
    }

    //校正选中位置: 未选或越界时选中最后一项, 没有数据时为-1
    public int getSelectedIndex() {
        if (items.size() > 0) {
            if (selectedIndex == -1 || selectedIndex >= items.size()) {
                selectedIndex = this.items.size() - 1;
            } else if (selectedIndex < -1) {
                selectedIndex = 0;
            }
        } else {
            selectedIndex = -1;
        }
        return selectedIndex;
    }

    /**
     * Calls getSelectedIndex, so the list must not be empty. For items dated the 1st and the 8th
     * with the 1st selected, the range is the 1st to the 7th; the last item's range ends today.
     */
    public Date[] getRange() {
        Date[] date = new Date[2];
        date[0] = items.get(getSelectedIndex()).getDate();
        if (getSelectedIndex() < items.size() - 1) {
            Calendar next = Calendar.getInstance();
            next.setTime(items.get(getSelectedIndex() + 1).getDate());
            next.add(Calendar.DAY_OF_MONTH, -1);
            date[1] = next.getTime();
        } else if (getSelectedIndex() == items.size() - 1) {
            date[1] = DateTimeUtils.getToday();
        }
        return date;
    }

    public int getDayCount() {
        int dayCount = 1;
        // DaySportSleepTable always counts one day; the others count both ends, so the 1st to the
        // 7th is 7 days.
        if (!(this instanceof DaySportSleepTable)) {
            Date[] range = getRange();
            dayCount = DateAxis.daysBetween(range[0], range[1]) + 1;
        }
        return dayCount;
    }

    public List<T> getItems() {
        return items;
    }

    public int getLeftButtonLevel() {
        return leftButtonLevel;
    }

    public int getRightButtonLevel() {
        return rightButtonLevel;
    }

    public int getBarWidth() {
        return barWidth;
    }
}
