/*
 * Turns one 16-byte raw sleep sample into a SleepData and keeps it as plain fields. parse reads
 * the first four bytes through DateTimeUtils.timestampToCalendar and rejects slots dated too
 * early. It then stores the start both as epoch milliseconds and as DateTimeUtils text before
 * reading the counters byte by byte. The setters fill the same fields one at a time, and
 * getSummary joins most of them into one line.
 */
package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ShortConverter;

import java.util.Calendar;

/**
 * One raw sleep sample of the wristband, a row of table sourcesleepdata. The 16 bytes are: 0-3 the
 * start as local seconds (like a sport record), 4-5 the total steps (little-endian), then one byte
 * each for walk times, longest walk, slope total, largest slope, no-motion total, x-axis-same
 * total, longest x-axis-same run, x-axis-same average, device status and a reserved byte.
 */
public class SleepData {

    /**
     * Not set by parse; stays null until setUserId is called.
     */
    private String userId;
    /**
     * Start time in epoch milliseconds; getStartMillis and getTimeMili both return this field.
     */
    private long timeMili;
    /**
     * Start as formatted by DateTimeUtils.formatDateTime; getStartTime and getStartSecs both
     * return it. parse fills it from timeMili, but the setters can change either one alone.
     */
    private String startSecs;
    private int stepsTotalNum;
    private int walkTimes;
    private int walkOnceMaxSteps;
    private int slopeTotalNum;
    private int slopeOnceMaxNum;
    private int noMotionTotalNum;
    private int xAxisSameTotalNum;
    private int xAxisSameOnceMaxNum;
    private int xAxisSameAvgData;
    private int devStatus;
    private int reserveChars;

    public SleepData() {
    }

    /** Null for a sample dated before February 2014, which the band sends for empty slots. */
    public static SleepData parse(byte[] bytes) {
        // bytes must hold at least 16 entries: parse reads up to index 15, and a shorter array
        // throws.
        byte[] time = new byte[4];
        System.arraycopy(bytes, 0, time, 0, 4);
        Calendar calendar = DateTimeUtils.timestampToCalendar(time);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from zero, so this drops every year before 2014 and also January
        // 2014: a sample on the last day of that January gives null, while one on the first of
        // February is kept.
        if (year < 2014 || (year == 2014 && calendar.get(Calendar.MONTH) == Calendar.JANUARY))
            return null;

        SleepData data = new SleepData();
        data.timeMili = calendar.getTimeInMillis();
        data.startSecs = DateTimeUtils.formatDateTime(data.timeMili);
        // The two step bytes are passed in the order they arrive; ShortConverter decides how they
        // combine.
        data.stepsTotalNum = ShortConverter.fromBytes(new byte[]{bytes[4], bytes[5]});
        // Masking with 0xff reads each byte as 0..255; without it, byte 0xC8 would be -56 instead
        // of 200.
        data.walkTimes = bytes[6] & 0xff;
        data.walkOnceMaxSteps = bytes[7] & 0xff;
        data.slopeTotalNum = bytes[8] & 0xff;
        data.slopeOnceMaxNum = bytes[9] & 0xff;
        data.noMotionTotalNum = bytes[10] & 0xff;
        data.xAxisSameTotalNum = bytes[11] & 0xff;
        data.xAxisSameOnceMaxNum = bytes[12] & 0xff;
        data.xAxisSameAvgData = bytes[13] & 0xff;
        data.devStatus = bytes[14] & 0xff;
        // Kept for the getter and setter but left out of getSummary, as is userId.
        data.reserveChars = bytes[15] & 0xff;
        return data;
    }

    public long getStartMillis() {
        return timeMili;
    }

    public String getStartTime() {
        return startSecs;
    }

    /** One line for the debug list. */
    public String getSummary() {
        // Walk, slope and x-axis values print as total/max pairs, and the x-axis group adds the
        // average as a third figure; for example, 3 walks with a longest walk of 120 steps prints
        // walk:3/120.
        return startSecs + " steps:" + stepsTotalNum + " walk:" + walkTimes + "/" + walkOnceMaxSteps
                + " slope:" + slopeTotalNum + "/" + slopeOnceMaxNum + " still:" + noMotionTotalNum
                + " x:" + xAxisSameTotalNum + "/" + xAxisSameOnceMaxNum + "/" + xAxisSameAvgData
                + " status:" + devStatus;
    }

    @Override
    public String toString() {
        return getSummary();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimeMili() {
        return timeMili;
    }

    public void setTimeMili(long timeMili) {
        this.timeMili = timeMili;
    }

    public String getStartSecs() {
        return startSecs;
    }

    public void setStartSecs(String startSecs) {
        this.startSecs = startSecs;
    }

    public int getStepsTotalNum() {
        return stepsTotalNum;
    }

    public void setStepsTotalNum(int stepsTotalNum) {
        this.stepsTotalNum = stepsTotalNum;
    }

    public int getWalkTimes() {
        return walkTimes;
    }

    public void setWalkTimes(int walkTimes) {
        this.walkTimes = walkTimes;
    }

    public int getWalkOnceMaxSteps() {
        return walkOnceMaxSteps;
    }

    public void setWalkOnceMaxSteps(int walkOnceMaxSteps) {
        this.walkOnceMaxSteps = walkOnceMaxSteps;
    }

    public int getSlopeTotalNum() {
        return slopeTotalNum;
    }

    public void setSlopeTotalNum(int slopeTotalNum) {
        this.slopeTotalNum = slopeTotalNum;
    }

    public int getSlopeOnceMaxNum() {
        return slopeOnceMaxNum;
    }

    public void setSlopeOnceMaxNum(int slopeOnceMaxNum) {
        this.slopeOnceMaxNum = slopeOnceMaxNum;
    }

    public int getNoMotionTotalNum() {
        return noMotionTotalNum;
    }

    public void setNoMotionTotalNum(int noMotionTotalNum) {
        this.noMotionTotalNum = noMotionTotalNum;
    }

    public int getXAxisSameTotalNum() {
        return xAxisSameTotalNum;
    }

    public void setXAxisSameTotalNum(int xAxisSameTotalNum) {
        this.xAxisSameTotalNum = xAxisSameTotalNum;
    }

    public int getXAxisSameOnceMaxNum() {
        return xAxisSameOnceMaxNum;
    }

    public void setXAxisSameOnceMaxNum(int xAxisSameOnceMaxNum) {
        this.xAxisSameOnceMaxNum = xAxisSameOnceMaxNum;
    }

    public int getXAxisSameAvgData() {
        return xAxisSameAvgData;
    }

    public void setXAxisSameAvgData(int xAxisSameAvgData) {
        this.xAxisSameAvgData = xAxisSameAvgData;
    }

    public int getDevStatus() {
        return devStatus;
    }

    public void setDevStatus(int devStatus) {
        this.devStatus = devStatus;
    }

    public int getReserveChars() {
        return reserveChars;
    }

    public void setReserveChars(int reserveChars) {
        this.reserveChars = reserveChars;
    }
}
