/*
 * The title is the today text only when the date extra matches today written as yyyy-MM-dd, and
 * any other date is shown as it stands. The summary is filled once in onCreate, and the switch
 * button swaps this screen for the sport screen of the same date.
 */
package com.cymetro.mondeerscale.activity.devsport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.SleepRecord;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.Date;

/**
 * 今日睡眠: one day's sleep, from the "SleepData" extra or else read from the sleep table for the
 * "date" extra (R.string.date_format).
 */
public class TodaySleepActivity extends BaseActivity implements View.OnClickListener {

	private SleepRecord sleepData;
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewIncludeTopBar(R.layout.activity_dev_today_sleep);
		date = getIntent().getStringExtra("date");
		sleepData = (SleepRecord) getIntent().getSerializableExtra("SleepData");

		if (DateTimeUtils.formatDate(new Date(), "yyyy-MM-dd").equals(date)) {
			setTitle(getString(R.string.today_sleep));
		} else {
			setTitle(date);
		}
		if (sleepData == null && date != null) {
			int[] ints = DateTimeUtils.ymdOf(date, getString(R.string.date_format));
			// The table is keyed by bytes: the year as its offset from 2000, ymdOf's month plus
			// one, and the day.
			sleepData = SleepInfoTable.getSleepDaySummary((byte) (ints[0] - 2000), (byte) (ints[1] + 1), (byte) ints[2]);
		}
		findViewById(R.id.switch_sport).setOnClickListener(this);
		showSummary();
	}

	/**
	 * Start and end are padded to two digits, so 7 and 5 give 07:05. Total and awake time come
	 * from the record's own computations, passed through formatDuration.
	 */
	private void showSummary() {
		((TextView) findViewById(R.id.tv_today_sleep_time)).setText(getString(R.string.today_sleep_time,
				String.format("%02d:%02d", sleepData.getStartHour(), sleepData.getStartMinute()),
				String.format("%02d:%02d", sleepData.getEndHour(), sleepData.getEndMinute())));
		((TextView) findViewById(R.id.tv_today_sleep_total)).setText(getString(R.string.today_sleep_total,
				SleepRecord.formatDuration(sleepData.computeTotal())));
		((TextView) findViewById(R.id.tv_today_sleep_deep)).setText(getString(R.string.today_sleep_deep,
				sleepData.getDeepTimeText()));
		((TextView) findViewById(R.id.tv_today_sleep_awake)).setText(getString(R.string.today_sleep_awake,
				SleepRecord.formatDuration(sleepData.computeAwakeTime())));
		((TextView) findViewById(R.id.tv_today_sleep_awakenings)).setText(getString(R.string.today_sleep_awakenings,
				sleepData.countAwakenings()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.switch_sport:
			startActivity(new Intent(this, TodaySportActivity.class).putExtra("date", date));
			overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
			// Finishing after the start replaces this screen, so switching back and forth between
			// sleep and sport does not stack screens.
			finish();
			break;
		}
	}
}
