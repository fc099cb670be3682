package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One day of wristband sport: the day's sport records in time order, each holding the steps of
 * its own slot (SportInfoDao.loadDay turns the stored running totals into these). Durations are
 * seconds, distances metres, calories as the band counts them.
 */
public class DayData extends SleepBase {

    private final ArrayList<SportRecord> records;
    private final Calendar date;

    public DayData(ArrayList<SportRecord> records) {
        this.records = records;
        SportRecord first = records.get(0);
        date = dayOf(first.getYear(), first.getMonth(), first.getDay());
    }

    /** An empty day; year is years since 2000 and month 1-12. */
    public DayData(byte year, byte month, byte day) {
        records = new ArrayList<>();
        date = dayOf(year, month, day);
    }

    private static Calendar dayOf(byte year, byte month, byte day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year + 2000, month - 1, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public ArrayList<SportRecord> getRecords() {
        return records;
    }

    public boolean hasData() {
        return records.size() > 0;
    }

    public int getSteps() {
        int steps = 0;
        for (SportRecord record : records) {
            steps += record.getSteps();
        }
        return steps;
    }

    public int getStepCount() {
        return getSteps();
    }

    public int getSportSum() {
        return getSteps();
    }

    public int getDistance() {
        int distance = 0;
        for (SportRecord record : records) {
            distance += record.getDistance();
        }
        return distance;
    }

    public int getCalories() {
        int calories = 0;
        for (SportRecord record : records) {
            calories += record.getCalories();
        }
        return calories;
    }

    public int getCalorie() {
        return getCalories();
    }

    /** Seconds of sport: the records' sustained minutes. */
    public int getDurationSeconds() {
        int minutes = 0;
        for (SportRecord record : records) {
            minutes += record.getSustainMins();
        }
        return minutes * 60;
    }

    public int getSportTime() {
        return getDurationSeconds();
    }

    /** The number of sport records of the day. */
    public int getIndex() {
        return records.size();
    }

    public int getStartHour() {
        return hasData() ? records.get(0).getHour() : 0;
    }

    public int getStartMinute() {
        return hasData() ? records.get(0).getMinute() : 0;
    }

    public int getEndHour() {
        return hasData() ? records.get(records.size() - 1).getHour() : 0;
    }

    public int getEndMinute() {
        return hasData() ? records.get(records.size() - 1).getMinute() : 0;
    }

    /** "yyyy-MM-dd HH:mm:ss" of the first record, or of the day's start when there is none. */
    public String getTimeText() {
        return hasData() ? records.get(0).getStartTime() : DateTimeUtils.formatDateTime(date.getTime());
    }

    private String getEndTimeText() {
        return hasData() ? records.get(records.size() - 1).getStartTime() : getTimeText();
    }

    /** The day as a history row of type 4 (wristband day): distance, duration and steps. */
    public GpsRecord toGpsRecord() {
        return new GpsRecord(App.getCurrentUserId(), "", getTimeText(), getEndTimeText(), 4, getCalories(), 1,
                getDistance(), getDurationSeconds(), getSteps() + "");
    }

    @Override
    protected Calendar getDate() {
        return date;
    }

    /** Newer days first; on the same day the sleep record comes first. */
    @Override
    public int compareWith(SleepBase another) {
        if (getDate().compareTo(another.getDate()) == 0 && another instanceof SleepRecord)
            return 1;
        return another.getDate().compareTo(getDate());
    }
}
