/*
 * Holds one point in a sleep recording: the sleep type that begins at a given time, plus an upload
 * flag, an update time and an x range. The time is kept twice, as byte fields and as a "yyyy-MM-dd
 * HH:mm:ss" string. The constructors and setTimestamp fill both forms. Ordering, getTimeMillis and
 * getTimeSeconds read the byte fields, while parseTimestamp, getCalendar and getEpochSeconds parse
 * the string, so the two agree only while they are set together.
 */
package com.cymetro.mondeerscale.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.record.TimeRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepInfo implements Serializable, Comparable{

    /**
     * Year is stored as the year minus 2000, so 2024 becomes 24, and month runs 1 to 12. isUpload
     * is 1 for items read from JSON.
     */
    byte year, month, day, sleepType,
		status,
		isUpload;
    byte hour, minute, second;
    long updateTime;
    float minX, maxX;
	String dayString;
	String timestamp; // "yyyy-MM-dd HH:mm:ss"

	public SleepInfo(){}
    /**
     * Seconds are zeroed on the record's calendar before any field is read, so second is always 0
     * and the timestamp ends in :00.
     */
    public SleepInfo(TimeRecord record, String day){
        this.sleepType = record.getType();
    	Calendar c = record.getCalendar();
        c.set(Calendar.SECOND, 0);
        this.year = (byte)(c.get(Calendar.YEAR) - 2000);
        this.month = (byte)(c.get(Calendar.MONTH) + 1);
        this.day = (byte)c.get(Calendar.DAY_OF_MONTH);
        this.hour = (byte)c.get(Calendar.HOUR_OF_DAY);
        this.minute = (byte)c.get(Calendar.MINUTE);
        this.second = (byte)c.get(Calendar.SECOND);
        this.dayString = day;
        this.timestamp = DateFormats.format(c.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

	/**
	 * Reads startTime, type and uploadTime from server JSON and marks the item as uploaded.
	 * startTime must match the timestamp pattern.
	 */
	public SleepInfo(JSONObject jObject) throws JSONException {
		long start = DateTimeUtils.parseMillis(jObject.getString("startTime"), "yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);

		Date date = new Date();
		// Integer division drops seconds and milliseconds, so 22:30:45 becomes 22:30:00 in
		// timestamp and dayString. The byte fields below still keep second 45.
		date.setTime(start / 1000 / 60 * 1000 * 60);
		timestamp = DateFormats.format(date, "yyyy-MM-dd HH:mm:ss");
		dayString = DateFormats.format(date, "yyyy-MM-dd");

		this.year = (byte) (c.get(Calendar.YEAR) - 2000);
		this.month = (byte) (c.get(Calendar.MONTH) + 1);
		this.day = (byte) c.get(Calendar.DAY_OF_MONTH);
		this.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		this.minute = (byte) c.get(Calendar.MINUTE);
		this.second = (byte) c.get(Calendar.SECOND);

		this.sleepType = (byte) jObject.getInt("type");
		this.isUpload = 1;
		this.updateTime = jObject.getLong("uploadTime");
	}

    /**
     * Returns the millisecond difference cast to int, which is negative when this item is earlier.
     */
    public int compareTime(SleepInfo another){
        return (int)(this.getTimeMillis() - another.getTimeMillis());
    }

    public long getUpdateTime(){
    	return updateTime;
    }

    public void setSleepType(byte sleepType){
    	this.sleepType = sleepType;
    }

    public void setMinX(float minX){
    	this.minX = minX;
    }

    public void setUpdateTime(long updateTime){
    	this.updateTime = updateTime;
    }

    public void setDayString(String dayString){
    	this.dayString = dayString;
    }

    public String getDayString(){
    	return this.dayString;
    }

    public void setUploadFlag(byte isUpload){
    	this.isUpload = isUpload;
    }

	public void setMaxX(float maxX){
		this.maxX = maxX;
	}
	/**
	 * Parses the string with the same pattern and refreshes every byte field, so both time forms
	 * agree afterwards.
	 */
	public void setTimestamp(String timestamp){
		Calendar c = DateFormats.parseCalendar(timestamp, "yyyy-MM-dd HH:mm:ss");
		this.year = (byte)(c.get(Calendar.YEAR) - 2000);
		this.month = (byte)(c.get(Calendar.MONTH) + 1);
		this.day = (byte)c.get(Calendar.DAY_OF_MONTH);
		this.hour = (byte)c.get(Calendar.HOUR_OF_DAY);
		this.minute = (byte)c.get(Calendar.MINUTE);
		this.second = (byte)c.get(Calendar.SECOND);

		this.timestamp = timestamp;
	}

	/**
	 * @return "yyyy-MM-dd HH:mm:ss"
     */
	public String getTimestamp(){
		return timestamp;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	/**
	 * Both bounds are inclusive. minX and maxX start at 0, so until they are set only an x of 0
	 * matches.
	 */
	public boolean isWithinX(float x){
    	return x >= this.minX && x <= this.maxX;
    }

	/**
	 * Throws ClassCastException for anything but a SleepInfo. Sorting a list of these puts them in
	 * time order, earliest first.
	 */
	@Override
	public int compareTo(Object another) {
		return compareTime((SleepInfo)another);
	}

	public Date parseTimestamp(){
		return DateFormats.parse(timestamp, "yyyy-MM-dd HH:mm:ss");
	}

	public Calendar getCalendar(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parseTimestamp());
		return calendar;
	}

	/**
	 * 获取时间戳(单位:秒)
     */
	public long getEpochSeconds(){
		// Uses the parsed string, not the byte fields that getTimeSeconds uses.
		return parseTimestamp().getTime() / 1000;
	}

	public byte getSleepType() {
        return sleepType;
    }

	public byte getUploadFlag(){
		return isUpload;
	}

	/**
	 * Rebuilds the instant in the default time zone from the byte fields.
	 */
	public long getTimeMillis(){
		Calendar c = Calendar.getInstance();
        // Year is stored minus 2000 and month as 1–12, so both are undone here. Milliseconds
        // are cleared so that equal fields always give equal times.
        c.set(Calendar.YEAR, this.year + 2000);
        c.set(Calendar.MONTH, this.month - 1);
        c.set(Calendar.DAY_OF_MONTH, this.day);
        c.set(Calendar.HOUR_OF_DAY, this.hour);
        c.set(Calendar.MINUTE, this.minute);
        c.set(Calendar.SECOND, this.second);
        c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 返回时间戳(单位:秒)
     */
	public long getTimeSeconds(){
		return this.getTimeMillis() / 1000;
	}

    public byte getStatus() {
        return status;
    }

	@Override
	public String toString() {
		return "Sleep_Info_Struct{" +
				"sleep_type=" + sleepType +
				", isUpload=" + isUpload +
				", updateTime=" + updateTime +
				", dayString='" + dayString + '\'' +
				", timestamp='" + timestamp + '\'' +
				'}';
	}
}
