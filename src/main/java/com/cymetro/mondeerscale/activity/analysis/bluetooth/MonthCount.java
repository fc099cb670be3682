/*
 * Month row of month_count_info that carries every DayCount field; MonthCountDao reads, inserts
 * and recounts it.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

/**
 * 月拆线数据
 */
public class MonthCount extends DayCount{
	public MonthCount(){
		super();
	}
	public MonthCount(Integer userId, Integer userType, long time,
			Integer isCount) {
		super(userId, userType, time, isCount);
	}
}
