/*
 * Each time the screen starts, it recounts pending day and month averages off the UI thread and
 * builds one ChartData for days and one for months. It then shows whichever the day and month
 * buttons select, for the record type picked in the grid. The chart calls back into onSelected to
 * show the value under a bar, and into onClicked to go from months to days or from a day bar to
 * its detail screen. monthMode, recordType and the two ChartData fields are the state every redraw
 * reads. days holds the DayCount rows in day-bar order, so a bar index finds its date.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.analysis.ChartData;
import com.cymetro.mondeerscale.activity.analysis.DateAxis;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.util.WeightDisplay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 体重历史分析: the current member's day and month averages of one record type in a bar chart.
 * Tapping a day bar opens RecordDetailActivity for that day.
 */
public class RecordAnalysisActivity extends BaseActivity implements RecordBarChartView.DataCallback,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The ordinal is the ChartData series index, in the order of MeasureRecord.getCounts.
	 */
	public enum RecordType {
		/**
		 * Ordinal order must match DayCount.getCounts, the AnalysisTables.normRange switch and the
		 * grid built in onCreate; reordering the constants would show the wrong series.
		 */
		TYPE_WEIGHT_RECORD(R.string.weight, 0),
		TYPE_CALORIE_RECORD(R.string.kcal, 2),
		TYPE_SKELETON_RECORD(R.string.skeleton, 0),
		TYPE_FAT_RECORD(R.string.fat, 1),
		TYPE_WET_RECORD(R.string.wet, 1),
		TYPE_MUSCLE_RECORD(R.string.muscle, 1),
		TYPE_ENTRAILS_FAT_RECORD(R.string.entrails_fat, 1),
		TYPE_BMI_RECORD(R.string.bmi, 3);

		/**
		 * Label used both in the type grid and in the value text.
		 */
		public final int nameRes;
		/**
		 * 0 weight unit, 1 %, 2 kcal, 3 none (AnalysisUtil.unitSuffix).
		 */
		public final int unitType;

		RecordType(int nameRes, int unitType) {
			this.nameRes = nameRes;
			this.unitType = unitType;
		}
	}

	private RecordBarChartView chartView;
	private TextView dayButton, monthButton, valueText;
	private RecordType recordType = RecordType.TYPE_WEIGHT_RECORD;
	private boolean monthMode = false;
	/**
	 * Empty until the first load finishes, so onClicked ignores day taps made before then.
	 */
	private List<DayCount> days = new ArrayList<DayCount>();
	private ChartData dayData = new ChartData(RecordDetailActivity.thresholds),
			monthData = new ChartData(RecordDetailActivity.thresholds);

	/**
	 * Parses the getHealthDayDetail reply: one object per claimed reading, with the weight_info
	 * column names as keys.
	 */
	public static List<BodyFatRecord> parseRecords(JSONArray array) throws JSONException {
		// user_id, user_type and time are required: getInt and getLong throw when one is missing,
		// which aborts the whole parse. A missing measure becomes 0.
		List<BodyFatRecord> records = new ArrayList<BodyFatRecord>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			BodyFatRecord record = new BodyFatRecord();
			record.userId = json.getInt("user_id");
			record.userType = json.getInt("user_type");
			record.weight = json.optDouble("weight", 0);
			record.fat = json.optDouble("fat", 0);
			record.wet = json.optDouble("wet", 0);
			record.skeleton = json.optDouble("skeleton", 0);
			record.muscle = json.optDouble("muscle", 0);
			record.entrailsFat = json.optDouble("entrails_fat", 0);
			record.calorie = json.optDouble("calorie", 0);
			record.bmi = json.optDouble("bmi", 0);
			record.time = json.getLong("time");
			// Already on the server and already claimed.
			record.isUpload = 1;
			record.flag = 0;
			records.add(record);
		}
		return records;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewIncludeTopBar(R.layout.activity_record_analysis);
		needShowLoading = false;
		setTitle(getString(R.string.record_analysis_title));

		chartView = (RecordBarChartView) findViewById(R.id.record_analysis_chart);
		chartView.setxLabelColorStateList(getResources().getColorStateList(R.color.record_xlable_selector));
		chartView.setDataCallback(this);
		dayButton = (TextView) findViewById(R.id.record_analysis_day);
		monthButton = (TextView) findViewById(R.id.record_analysis_month);
		valueText = (TextView) findViewById(R.id.record_analysis_value);
		dayButton.setOnClickListener(this);
		monthButton.setOnClickListener(this);

		// Added in enum order, so a grid position equals the RecordType ordinal that onItemClick
		// looks up.
		List<String> names = new ArrayList<String>();
		for (RecordType t : RecordType.values()) {
			names.add(getString(t.nameRes));
		}
		GridView typeGrid = (GridView) findViewById(R.id.record_analysis_types);
		typeGrid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		typeGrid.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads each time, so readings claimed or weighed meanwhile are counted.
		new AsyncTaskBase<Void, Void, Void>() {
			private List<DayCount> newDays;
			private List<MonthCount> newMonths;

			@Override
			protected Void doInBackground(Void... params) {
				DayCountDao dayDao = new DayCountDao();
				// Each DAO recounts its pending rows before its query, so the query includes them.
				dayDao.recountPending();
				newDays = dayDao.queryChartData();
				MonthCountDao monthDao = new MonthCountDao();
				monthDao.recountPending();
				newMonths = monthDao.queryChartData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// All three are replaced together on the UI thread, so a redraw never pairs old
				// day dates with new bars.
				days = newDays;
				dayData = buildChartData(newDays, new DayDateFormatter());
				monthData = buildChartData(newMonths, new MonthDateFormatter());
				showChart();
			}
		}.executeLocal();
	}

	/**
	 * The wildcard accepts the MonthCount list as well, since that type extends DayCount. Each
	 * count becomes one bar, labelled by the axis from its time and carrying its eight thousandths
	 * values.
	 */
	private static ChartData buildChartData(List<? extends DayCount> counts, DateAxis axis) {
		ChartData data = new ChartData(RecordDetailActivity.thresholds);
		for (DayCount count : counts) {
			data.addLabel(axis.formatHeader(new Date(count.getTime())), count.getCounts());
		}
		return data;
	}

	private void showChart() {
		ChartData data = monthMode ? monthData : dayData;
		dayButton.setSelected(!monthMode);
		monthButton.setSelected(monthMode);
		// The ordinal selects which of the eight series the bars draw.
		chartView.setRecordType(recordType.ordinal());
		// The newest bar, on the right, is selected.
		chartView.setChartData(data, RecordFlags.BAR_WIDTH, data.getCount() - 1, 0);
	}

	@Override
	public void onSelected(int position) {
		ChartData data = monthMode ? monthData : dayData;
		// Ignores positions outside the current data, such as selections made before any load.
		if (position < 0 || position >= data.getCount()) {
			return;
		}
		// Converts back from thousandths, so 65432 shows as 65.432 before formatting. Types with
		// unit 0 (weight and skeleton) pass through WeightDisplay.convertWeight; the others are
		// shown as they are.
		double v = data.getValue(position, recordType.ordinal()) / 1000.0;
		valueText.setText(getString(recordType.nameRes) + "  " + AnalysisUtil.formatValue(
				recordType.unitType == 0 ? WeightDisplay.convertWeight(v) : v, 1,
				AnalysisUtil.unitSuffix(recordType.unitType)));
	}

	@Override
	public void onClicked(int position) {
		if (monthMode) {
			// A month bar opens the day chart.
			monthMode = false;
			showChart();
		} else if (position >= 0 && position < days.size()) {
			startActivity(new Intent(this, RecordDetailActivity.class)
					.putExtra("time", new Date(days.get(position).getTime()))
					.putExtra("recordType", recordType.ordinal()));
		}
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on the month button, that is the day button, selects day mode.
		monthMode = v == monthButton;
		showChart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps to a type by ordinal, which holds because the grid lists names in enum
		// order.
		recordType = RecordType.values()[position];
		showChart();
	}
}
