package com.cymetro.mondeerscale.activity.analysis.bluetooth;

/**
 * Display constants of the record charts.
 */
public class RecordFlags {
	/**
	 * Bar width in px, the default of RecordBarChartView and RecordDetailChartView.
	 */
	public static int BAR_WIDTH = 50;
}
