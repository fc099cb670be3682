/*
 * Summarises one day's sleep from time-ordered SleepInfo points, where each point's type holds
 * until the next point. loadItems takes the start and end times from the first and last points and
 * adds the gaps into lightTime, deepTime and remTotal. The compute methods instead sum the gaps
 * again from sleepItems on every call and store the result in their own field. Against other
 * SleepBase values, records sort newest day first, and a DayData from the same day sorts after
 * this record.
 */
package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.ByteUtil;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

/**
 * 此类用于记录睡眠的详情加上睡眠时间的总结
 */
public class SleepRecord extends SleepBase implements Serializable {
	private Calendar startTime, endTime;
	private int totalTime, asleepTime, deepSleepTime, awakeTime;
	private HashSet<String> labels;
	private ArrayList<SleepInfo> sleepItems = new ArrayList<>();
	private Calendar date;
	private int lightTime = 0, deepTime = 0, remTotal = 0;

	/**
	 * 用于创建空睡眠记录
	 */
	public SleepRecord(byte year, byte month, byte day) {
		// Only year, month and day are set, so the calendar keeps the current time of day. With no
		// items, loadItems leaves startTime and endTime null and the time getters return 0.
		date = Calendar.getInstance();
		date.set(Calendar.YEAR, year + 2000);
		date.set(Calendar.MONTH, month - 1);
		date.set(Calendar.DAY_OF_MONTH, day);
		setLabels(new HashSet<String>());
		loadItems(new ArrayList<SleepInfo>());
	}

	public SleepRecord(ArrayList<SleepInfo> items, byte year, byte month, byte day) {
		// Sorts the caller's list in place by time. setItems keeps that same list, so later
		// changes to it show up in the compute methods.
		Collections.sort(items);
		setItems(items);
		date = Calendar.getInstance();
		date.set(Calendar.YEAR, year + 2000);
		date.set(Calendar.MONTH, month - 1);
		date.set(Calendar.DAY_OF_MONTH, day);
		loadItems(items);
	}

	/**
	 * 将传进来的时间(单位为秒),转换成字符串,同时转换成小时分钟形式
	 */
	public static String formatDuration(int time) {
		StringBuilder text = new StringBuilder();
		// Input is in seconds. 5400 gives 1, the hour unit, 30 and the minute unit. 1800 gives 30
		// and the minute unit, and anything under 60 gives 0 minutes.
		if (time >= 60 * 60) {
			text.append(time / 60 / 60).append(App.getInstance().getResources().getString(R.string.dev_hour)).append(time / 60 % 60).append(App.getInstance().getResources().getString(R.string.dev_min));
		} else {
			text.append(time / 60).append(App.getInstance().getResources().getString(R.string.dev_min));
		}
		return text.toString();
	}

	public int computeTotal() {
		int time = 0;
		// Stops one item short of the end because each gap is charged to the earlier item, so
		// fewer than two items give 0. Types 0 to 3 all count.
		for (int i = 0; i < sleepItems.size() - 1; i++) {
			if (sleepItems.get(i).getSleepType() == 0 ||
					sleepItems.get(i).getSleepType() == 2 ||
					sleepItems.get(i).getSleepType() == 3 ||
					sleepItems.get(i).getSleepType() == 1) {
				time += (sleepItems.get(i + 1).getTimeSeconds() - sleepItems.get(i).getTimeSeconds());
			}
		}
		this.totalTime = time;
		return this.totalTime;
	}

	@Override
	public int compareWith(SleepBase another) {
		// A DayData on the same calendar day sorts after this record. Otherwise the dates compare
		// in reverse, so a later day sorts first.
		if(getDate().get(Calendar.YEAR) == another.getDate().get(Calendar.YEAR)
				&& getDate().get(Calendar.DAY_OF_YEAR) == another.getDate().get(Calendar.DAY_OF_YEAR)
				&& another instanceof DayData)
			return -1;
		return another.getDate().compareTo(getDate());
	}

	public void setLightTime(int lightTime) {
		this.lightTime = lightTime;
	}

	/**
	 * Adds to the current lightTime, deepTime and remTotal without resetting them, so calling it
	 * again on the same items counts each gap twice.
	 */
	public void loadItems(ArrayList<SleepInfo> items) {
		if (items.size() > 0) {
			startTime = items.get(0).getCalendar();
		}
		for (int i = 0; i < items.size(); i++) {
			if (i != 0) {
				// The gap before item i goes to the type of item i - 1, the state in effect, as in
				// the compute methods. Take items at 0 s (type 2) and 600 s (type 1): this adds
				// 600 to deepTime.
				if (items.get(i - 1).getSleepType() == 1) {
					lightTime += (items.get(i).getTimeSeconds() - items.get(i - 1).getTimeSeconds());
				}
				if (items.get(i - 1).getSleepType() == 2) {
					deepTime += (items.get(i).getTimeSeconds() - items.get(i - 1).getTimeSeconds());
				}
				if (items.get(i - 1).getSleepType() == 3) {
					remTotal += (items.get(i).getTimeSeconds() - items.get(i - 1).getTimeSeconds());
				}
			}
			// At the last item the sums are written back through the setters and endTime is set.
			// An empty list skips this step and leaves endTime unchanged.
			if (i == items.size() - 1) {
				setLightTime(lightTime);
				setDeepTime(deepTime);
				setRemTotal(remTotal);
				endTime = items.get(i).getCalendar();
			}
		}
	}

	public void setLabels(HashSet<String> labels) {
		this.labels = labels;
	}

	public int computeAsleepTime() {
		int time = 0;
		for (int i = 0; i < sleepItems.size() - 1; i++) {
			// Counts the gaps that follow items of type 0 or 2.
			if (sleepItems.get(i).getSleepType() == 0 || sleepItems.get(i).getSleepType() == 2) {
				time += (sleepItems.get(i + 1).getTimeSeconds() - sleepItems.get(i).getTimeSeconds());
			}
		}
		this.asleepTime = time;
		return this.asleepTime;
	}

	public int getLightSleep() {
		return lightTime;
	}

	public int getDeepSleep() {
		return deepTime;
	}

	public void setDeepTime(int deepTime) {
		this.deepTime = deepTime;
	}

	public void setItems(ArrayList<SleepInfo> items) {
		this.sleepItems = items;
	}

	public int computeDeepTime() {
		int time = 0;
		for (int i = 0; i < sleepItems.size() - 1; i++) {
			// Counts the gaps that follow type 3 items. getDeepTimeText formats this value, not
			// deepTime.
			if (sleepItems.get(i).getSleepType() == 3) {
				time += (sleepItems.get(i + 1).getTimeSeconds() - sleepItems.get(i).getTimeSeconds());
			}
		}
		this.deepSleepTime = time;
		return this.deepSleepTime;
	}

	public void setRemTotal(int remTotal) {
		this.remTotal = remTotal;
	}

	@Override
	public int compareTo(Object another) {
		return compareWith((SleepBase) another);
	}

	public int computeAwakeTime() {
		int time = 0;
		for (int i = 0; i < sleepItems.size() - 1; i++) {
			if (sleepItems.get(i).getSleepType() == 1) {
				time += (sleepItems.get(i + 1).getTimeSeconds() - sleepItems.get(i).getTimeSeconds());
			}
		}
		this.awakeTime = time;
		return this.awakeTime;
	}

	public int countAwakenings() {
		int times = 0;
		// Counts every type 1 item, the last one included, unlike the gap sums.
		for (int i = 0; i < sleepItems.size(); i++) {
			if (sleepItems.get(i).getSleepType() == 1) {
				times += 1;
			}
		}
		return times;
	}


	public byte getYear() {
		// A null date gives 0. Otherwise the result is the year minus 2000.
		return date == null ? 0 : (byte) (date.get(Calendar.YEAR) - 2000);
	}

	public byte getMonth() {
		return date == null ? 0 : (byte) (date.get(Calendar.MONTH) + 1);
	}

	public byte getDay() {
		return date == null ? 0 : (byte) date.get(Calendar.DAY_OF_MONTH);
	}

	public byte getStartHour() {
		return startTime == null ? 0 : (byte) startTime.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 将时间戳转换成秒
	 */
	public int getStartTimestamp() {
		// Returns epoch seconds cast to int, or 0 when no items were loaded.
		return startTime == null ? 0 : (int) (startTime.getTimeInMillis() / 1000);
	}

	public int getEndTimestamp() {
		return endTime == null ? 0 : (int) (endTime.getTimeInMillis() / 1000);
	}

	public byte getStartMinute() {
		return startTime == null ? 0 : (byte) startTime.get(Calendar.MINUTE);
	}

	public byte getEndHour() {
		return endTime == null ? 0 : (byte) endTime.get(Calendar.HOUR_OF_DAY);
	}

	public byte getEndMinute() {
		return endTime == null ? 0 : (byte) endTime.get(Calendar.MINUTE);
	}

	public ArrayList<SleepInfo> getItems() {
		return sleepItems;
	}

	public String getDeepTimeText() {
		return formatDuration(computeDeepTime());
	}

	public boolean isSameDay() {
		// Compares the stored year, month and day with the first three bytes of ByteUtil's current
		// time.
		byte[] time = ByteUtil.getCurrentTimeBytes();
		return getYear() == time[0] && getMonth() == time[1] && getDay() == time[2];
	}

	@Override
	protected Calendar getDate() {
		return date;
	}

	public String getStartTimeText() {
		// Needs at least one loaded item, because startTime is null otherwise.
		return DateTimeUtils.formatDateTime(startTime.getTimeInMillis());
	}

	public String getEndTimeText() {
		return DateTimeUtils.formatDateTime(endTime.getTimeInMillis());
	}

	public GpsRecord toHistoryRecord() {
		// Calls computeTotal, so the sum is recounted from sleepItems at this point.
		return new GpsRecord(App.getCurrentUserId(), "", getStartTimeText(), getEndTimeText(), 5, 0, 1, computeTotal(), 0, "");
	}
}
