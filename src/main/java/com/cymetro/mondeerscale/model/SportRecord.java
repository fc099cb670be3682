/*
 * Represents one activity record (steps, calories, distance, minutes) whose start time is stored
 * both as broken-down byte fields and as a "yyyy-MM-dd HH:mm:ss" string. Records are built from a
 * 16-byte packet via fromBytes, from server JSON, or by copying another record. The byte and JSON
 * paths rebuild startTime from the fields, copying takes the string over unchanged, and
 * setStartTime goes the other way. toMillis turns the fields back into local epoch time, which
 * compareTo and differenceFrom use, so sorting is oldest first.
 */
package com.cymetro.mondeerscale.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ShortConverter;

public class SportRecord implements Serializable , Comparable{

	/**
	 * Throws ClassCastException when another is not a SportRecord.
	 */
	@Override
	public int compareTo(Object another) {
		SportRecord sr = (SportRecord) another;
		// compared as long so that records far apart in time keep their order
		return Long.compare(this.toMillis(), sr.toMillis());
	}

	byte sportType;
	public static byte sportTypeDefault = 0;
	// years since 2000
	byte year;
	// 1-12
	byte month;
	byte day;
	byte hour;
	byte minute;
	byte second;
	int steps;
	int calories;
	int distance;
	int sustainMins;
	int flag;
	String startTime;// yyyy-MM-dd HH:mm:ss

	/**
	 * Stays 0 in the field constructor and in fromBytes. The JSON constructor sets it to 1, and
	 * the copy constructor takes it from the source record.
	 */
	byte status;//0,1
	float rangeMin;
	float rangeMax;

	/**
	 * Set only by the JSON and copy constructors; it is 0 otherwise.
	 */
	private long uploadTime;

	public SportRecord(){
	}

	/**
	 * status, rangeMin, rangeMax and uploadTime are left at 0, and startTime is formatted from the
	 * byte fields.
	 */
	public SportRecord(byte sportType,byte year, byte month, byte day, byte hour, byte minute, byte second, int steps, int cal, int distance, int sustainMins, int flag) {
		super();
		this.sportType=sportType;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.steps = steps;
		this.calories = cal;
		this.distance = distance;
		this.sustainMins = sustainMins;
		this.flag = flag;
		this.startTime = DateFormats.formatMillis(DateFormats.toDate(
				year, month, day, hour,minute,second).getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	public SportRecord(SportRecord sr) {
		this.sportType=sr.getSportType();
		this.year = sr.getYear();
		this.month = sr.getMonth();
		this.day = sr.getDay();
		this.hour = sr.getHour();
		this.minute = sr.getMinute();
		this.second = sr.getSecond();
		this.status = sr.getStatus();
		this.rangeMin = sr.getRangeMin();
		this.rangeMax = sr.getRangeMax();
		this.steps = sr.getSteps();
		this.calories = sr.getCalories();
		this.distance = sr.getDistance();
		this.sustainMins = sr.getSustainMins();
		this.flag = sr.getFlag();
		this.startTime = sr.getStartTime();
		this.uploadTime = sr.getUploadTime();
	}

	// Builds a record from the server's JSON
	public SportRecord(JSONObject sportRecord) throws JSONException {
		String startTimeStr=sportRecord.getString("startTime");
		long startTimeLong=DateTimeUtils.parseMillis(startTimeStr,"yyyy-MM-dd HH:mm:ss");
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(startTimeLong);

		this.year = (byte) (calendar.get(Calendar.YEAR) - 2000);
		this.month = (byte) (calendar.get(Calendar.MONTH) + 1);
		this.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		this.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		this.minute=(byte) calendar.get(Calendar.MINUTE);
		// Seconds are dropped: second is forced to 0 and startTime is rebuilt from the fields, so
		// a time of 08:30:45 is stored as 08:30:00.
		this.second=0;

		this.status = 1;

		// These keys are required, and a missing one throws JSONException to the caller. flag is
		// set to 0 below, and sportType stays at its default of 0.
		this.steps = sportRecord.getInt("steps");
		this.calories = sportRecord.getInt("calories");
		this.distance = sportRecord.getInt("distance");
		this.uploadTime= sportRecord.getLong("uploadTime");
		this.sustainMins = sportRecord.getInt("sustain_mins");
		this.flag = 0;
		this.startTime=DateFormats.formatMillis(DateFormats.toDate(
				year, month, day, hour,minute,second).getTime(), "yyyy-MM-dd HH:mm:ss");
	}



	/**
	 * Expects at least 16 bytes laid out as follows: bytes 0-3 hold the timestamp, 4-7 the steps,
	 * 8-11 the calories, 12-13 the distance and 14-15 the minutes. A shorter array makes
	 * System.arraycopy throw IndexOutOfBoundsException. Seconds are not kept.
	 */
	public static SportRecord fromBytes(byte[] bytes){

		byte[] time=new byte[4];
		System.arraycopy(bytes,0,time,0,4);

		Calendar calendar = DateTimeUtils.timestampToCalendar(time);

		byte year = (byte) (calendar.get(Calendar.YEAR) - 2000);
		byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
		byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		byte minute=(byte) calendar.get(Calendar.MINUTE);

		// Timestamps with a year below 14 (2014), or falling in January of year 14, return null,
		// so callers must handle a null result.
		if(year<14||(year==14&&month==1))
			return null;

		byte[] steps=new byte[4];
		System.arraycopy(bytes,4,steps,0,4);
		int stepsInt= ByteCodec.toInt(steps)	;

		byte[] cal=new byte[4];
		System.arraycopy(bytes,8,cal,0,4);
		int calInt= ByteCodec.toInt(cal)	;

		byte[] distance=new byte[2];
		System.arraycopy(bytes,12,distance,0,2);
		int distanceInt= ShortConverter.fromBytes(distance);
		// The two-byte distance is scaled by 100, so a raw value of 12 becomes 1200.
		distanceInt*=100;

		byte[] sustainMins=new byte[2];
		System.arraycopy(bytes,14,sustainMins,0,2);
		int sustainMinsInt= ShortConverter.fromBytes(sustainMins);

		return new SportRecord((byte) 0,year, month, day, hour,minute, (byte) 0, stepsInt, calInt, distanceInt, sustainMinsInt, 0);
	}

	/**
	 * @return difference of the start times in milliseconds, truncated to int
	 */
	public int differenceFrom(SportRecord sportRecord) {
		long m1 = toMillis();
		long m2 = sportRecord.toMillis();
		// The cast wraps once the gap exceeds 2^31 ms, which is about 24.8 days.
		return (int)(m1 - m2);
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setSportType(byte sportType) {
		this.sportType = sportType;
	}

	public void setRangeMin(float rangeMin) {
		this.rangeMin = rangeMin;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public void setStartTime(String startTime) {
		// The string must match "yyyy-MM-dd HH:mm:ss". Every broken-down field is refreshed from
		// it, and then the string is kept exactly as passed.
		Calendar calendar = DateFormats.parseCalendar(startTime, "yyyy-MM-dd HH:mm:ss");

		this.year = (byte) (calendar.get(Calendar.YEAR) - 2000);
		this.month = (byte) (calendar.get(Calendar.MONTH) + 1);
		this.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		this.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		this.minute=(byte) calendar.get(Calendar.MINUTE);
		this.second=(byte) calendar.get(Calendar.SECOND);

		this.startTime = startTime;
	}

	public int minutesOfDay() {
		// For example, 07:30 gives 7*60+30 = 450.
		return hour * 60 + minute;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setRangeMax(float rangeMax) {
		this.rangeMax = rangeMax;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public String getStartTime() {
		return startTime;
	}

	public boolean isInRange(float a) {
		// Both ends are inclusive. With both bounds at their default of 0, only 0 is in range.
		return a >= rangeMin && a <= rangeMax;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public Date getStartDate() {
		return DateFormats.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
	}

	public void setSustainMins(int sustainMins) {
		this.sustainMins = sustainMins;
	}

	public byte getSportType() {
		return sportType;
	}

	public byte getYear() {
		return year;
	}

	public byte getMonth() {
		return month;
	}

	public byte getDay() {
		return day;
	}

	public byte getHour() {
		return hour;
	}

	public byte getMinute() {
		return minute;
	}

	public int getSteps() {
		return steps;
	}

	public int getCalories() {
		return calories;
	}

	public int getDistance() {
		return distance;
	}

	public int getSustainMins() {
		return sustainMins;
	}

	public int getFlag() {
		return flag;
	}

	public byte getSecond() {
		return second;
	}

	public byte getStatus() {
		return status;
	}

	public float getRangeMin() {
		return rangeMin;
	}

	public float getRangeMax() {
		return rangeMax;
	}

	public long toMillis() {
		int y = year + 2000;
		int m = month - 1;
		int d = day;
		int hh = this.hour;
		int mm = this.minute;
		// Builds the time in the default time zone. Milliseconds are zeroed so that equal fields
		// give equal millis. Year 24 becomes 2024, and month 3 becomes Calendar index 2 because
		// Calendar months are 0-based.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, y);
		calendar.set(Calendar.MONTH, m);
		calendar.set(Calendar.DATE, d);
		calendar.set(Calendar.HOUR_OF_DAY, hh);
		calendar.set(Calendar.MINUTE, mm);
		calendar.set(Calendar.SECOND, this.second);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

	@Override
	public String toString() {
		return "sport_type=" + sportType + " " +
				+year+"-"+month+"-"+day+" "+hour+":"+minute+":" + second + " steps=" +  steps +
				" calories="+calories+"  distance="+distance+" sustain_mins="+sustainMins
				;
	}
}
