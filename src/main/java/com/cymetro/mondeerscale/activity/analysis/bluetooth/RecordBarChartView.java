/*
 * Shows one bar per ChartData entry in a horizontally scrolling Gallery, with a band marking the
 * standard range for the current record type and a text label describing that range. Bar and band
 * heights are both scaled by the data's maximum for chartType against barMaxHeight, which is only
 * known after onMeasure. Touches pass through dispatchTouchEvent, which watches for scrolls and
 * flings, while the Gallery's click and selection listeners record positions. DataCallback hears
 * about them through 500 ms delayed runnables that restart on each new event, so a fling reports
 * only where it settles.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.analysis.ChartData;
import com.cymetro.mondeerscale.util.MathUtil;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.WeightDisplay;

/**
 * 带有标准范围指示的柱状图
 */
public class RecordBarChartView extends RelativeLayout implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Receiver for the position a selection settles on and for the position last clicked; both
	 * normally arrive 500 ms after the event that caused them.
	 */
	public static interface DataCallback {
		void onSelected(int position);

		void onClicked(int position);
	}

	/**
	 * Builds one bar and x label per data entry; getItem and getItemId carry no data, so the click
	 * and selection listeners work from the position alone.
	 */
	class BarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, so each bar starts from the layout's own
			// colors before the highlight below is applied.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_gallery_chart_view, null);
			View yBar = view.findViewById(R.id.y_bar);
			TextView label = (TextView) view.findViewById(R.id.x_label);

			if (xLabelColors != null) {
				label.setTextColor(xLabelColors);
			}
			// In mode 0 only the last three entries get the highlight color; with 10 entries that
			// is positions 7, 8 and 9. Any other mode highlights every bar.
			if (displayMode == 0) {
				// 只高亮最后三项
				if (position >= (data.getCount() - 3))
					yBar.setBackgroundColor(getResources().getColor(R.color.white_80percent));
			} else {
				yBar.setBackgroundColor(getResources().getColor(R.color.white_80percent));
			}
			String xText = data.getLabel(position);
			int yValue = data.getValue(position, chartType);

			ViewGroup.LayoutParams params = yBar.getLayoutParams();

			// Bar height is the value's share of the chart maximum times barMaxHeight, so the
			// entry equal to the maximum gets the full height. Until onMeasure has run,
			// barMaxHeight is 0 and every bar is flat.
			params.height = (int) (yValue / data.getMaxValue(chartType) * barMaxHeight);
			params.width = barWidth;

			label.setText(xText);
			return view;
		}

	}

	private BarAdapter adapter;
	private Gallery gallery;
	private TextView normValue;
	private View normView;
	private View whiteBar;

	private int barWidth = RecordFlags.BAR_WIDTH;

	private double normMin; // 标准值的最小
	private double normMax; // 标准值的最大

	private ChartData data;

	/**
	 * Record type code, going by the labels refreshNormIndicator picks: 0 weight, 1 kcal, 2
	 * skeleton, 3 fat, 4 wet, 5 muscle, 6 entrails_fat, 7 bmi.
	 */
	private int chartType = 0; // 默认类型为体重
	// 图表的最大高度
	private int barMaxHeight;
	private GestureDetector gestureDetector;
	private ChartGestureListener gestureListener;
	private DataCallback dataCallback;
	/**
	 * Position of the latest item click, read when clickRunnable fires.
	 */
	private int lastClickPosition;

	/**
	 * Set from the gesture detector's result for each touch event, or by setChartData when the
	 * selection moves. While it is true, Gallery selection changes are reported through the
	 * delayed selectRunnable; notifySelect clears it.
	 */
	private boolean touchHandled = false;
	/**
	 * Last position selected or clicked; -1 until the first one, so the first setChartData never
	 * matches it.
	 */
	private int selectedPosition = -1;

	private ColorStateList xLabelColors;

	/**
	 * Posted by scheduleClick; delivers lastClickPosition to the callback.
	 */
	private Runnable clickRunnable = new Runnable() {

		@Override
		public void run() {
			notifyClick();
		}
	};

	private int displayMode = 0;

	public RecordBarChartView(Context context) {
		super(context);
		data = new ChartData();
		initViews();
	}

	public RecordBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		data = new ChartData();
		initViews();
	}

	public RecordBarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		data = new ChartData();
		initViews();
	}

	/**
	 * Converts dp to pixels for the current display density, rounded to the nearest int.
	 */
	private int dpToPx(float dp) {
		return MathUtil
				.roundFloatToInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
						getResources().getDisplayMetrics()));
	}

	private Runnable selectRunnable = new Runnable() {

		@Override
		public void run() {
			notifySelect();
		}
	};

	/**
	 * Expects at least two entries, minimum first and maximum second.
	 */
	private void setNormRange(double[] range) {
		normMin = range[0];
		normMax = range[1];
	}

	/**
	 * Runs from every constructor; all other methods rely on the views and adapter set here. The
	 * gesture detector only observes events in dispatchTouchEvent, and the Gallery still receives
	 * them.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.recordbarchartview_layout, this);
		gallery = (Gallery) this.findViewById(R.id.record_gallery);
		normValue = (TextView) this.findViewById(R.id.record_norm_value);
		normView = this.findViewById(R.id.record_norm);
		whiteBar = this.findViewById(R.id.record_white_bar);

		adapter = new BarAdapter();
		gallery.setAdapter(adapter);
		// Lets the Gallery fire selection events while a fling is still moving, each one
		// restarting the delayed select.
		gallery.setCallbackDuringFling(true);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemClickListener(this);
		gestureListener = new ChartGestureListener();
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	private void notifyClick() {
		if (dataCallback != null) {
			dataCallback.onClicked(lastClickPosition);
		}
	}

	/**
	 * Restarting the 500 ms delay means a quick run of clicks reports only the last one.
	 */
	private void scheduleClick() {
		removeCallbacks(clickRunnable);
		postDelayed(clickRunnable, 500);
	}

	/**
	 * Clears touchHandled so later selection events are no longer delayed until the next fling or
	 * data change.
	 */
	private void notifySelect() {
		touchHandled = false;
		if (dataCallback != null) {
			dataCallback.onSelected(selectedPosition);
		}
	}

	private void scheduleSelect() {
		removeCallbacks(selectRunnable);
		postDelayed(selectRunnable, 500);
	}

	/**
	 * Rebuilds the bars from the current data, needed after setData or setBarWidth, which do not
	 * do so themselves.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the data and bar width, rebuilds the bars and the norm band, then moves the Gallery
	 * to position.
	 */
	public void setChartData(ChartData data, int barWidth, int position, int displayMode) {

		this.displayMode = displayMode;
		this.data = data;
		this.barWidth = barWidth;
		adapter.notifyDataSetChanged();

		refreshNormIndicator();
		// If position equals selectedPosition, the callback gets onSelected directly here.
		// Otherwise touchHandled is set, so the selection event for the new position goes through
		// the delayed selectRunnable.
		gallery.setSelection(position);
		// If position did not TouchHandled, should set selected again.
		if (dataCallback != null && position == selectedPosition) {
			dataCallback.onSelected(position);
		} else {
			// Let the system know it has been handled.
			touchHandled = true;
		}
		selectedPosition = position;
	}

	/**
	 * Places the norm band and writes its label. With empty data it does nothing, leaving the
	 * previous band and label as they were.
	 */
	public void refreshNormIndicator() {

		if (data.getCount() > 0) {
			RelativeLayout.LayoutParams params = (LayoutParams) normView.getLayoutParams();

			// The norm bounds are multiplied by 1000 before being divided by the chart maximum.
			// With normMin 18.5, normMax 24, maximum 40000 and barMaxHeight 200: lower = 18500 /
			// 40000 * 200 = 92, upper = 120.
			int normHeightUpper = (int) (normMax * 1000.0 / data.getMaxValue(chartType)
					* barMaxHeight);
			int normHeightLower = (int) (normMin * 1000.0 / data.getMaxValue(chartType)
					* barMaxHeight);

			// Both heights are clamped to 0..barMaxHeight. The band sits lower px above the bottom
			// and is upper minus lower tall, so the example gives margin 92 and height 28.
			params.bottomMargin = Math.min(Math.max(0, normHeightLower), barMaxHeight);
			params.height = Math.min(Math.max(0, normHeightUpper), barMaxHeight) - Math
					.min(Math.max(0, normHeightLower), barMaxHeight);

			normView.setLayoutParams(params);
			Resources res = getResources();
			// For types 0 and 2 the bounds are converted into the current weight unit and followed
			// by its unit name; other types show the bounds as stored.
			StringBuffer strNormValue = new StringBuffer(res.getString(R.string.standard));

			// 体重和骨骼按当前重量单位换算
			String strNormMinValue = AnalysisUtil
					.formatValue(
							(chartType == 0 || chartType == 2) ? WeightDisplay
									.convertWeight(normMin) : normMin, 1, "");
			String strNormMaxValue = AnalysisUtil
					.formatValue(
							(chartType == 0 || chartType == 2) ? WeightDisplay
									.convertWeight(normMax) : normMax, 1, "");

			// A type outside 0 to 7 leaves the label as just the standard prefix.
			if (chartType == 0) {
				strNormValue.append(res.getString(R.string.weight) + "  ");
				strNormValue.append(strNormMinValue + WeightDisplay.getUnitName() + "-"
						+ strNormMaxValue + WeightDisplay.getUnitName());
			} else if (chartType == 2) {
				strNormValue.append(res.getString(R.string.skeleton) + "  ");
				strNormValue.append(strNormMinValue + WeightDisplay.getUnitName() + "-"
						+ strNormMaxValue + WeightDisplay.getUnitName());
			} else if (chartType == 7) {
				strNormValue.append(res.getString(R.string.bmi) + "  ");
				strNormValue.append(strNormMinValue + "-" + strNormMaxValue);

			} else if (chartType == 1) {
				strNormValue.append(res.getString(R.string.kcal) + "  ");
				strNormValue.append(strNormMinValue + "kcal-" + strNormMaxValue + "kcal");
			} else if (chartType == 6) {
				strNormValue.append(res.getString(R.string.entrails_fat) + "  ");
				strNormValue.append(strNormMinValue + "%-" + strNormMaxValue + "%");
			} else if (chartType == 3) {
				strNormValue.append(res.getString(R.string.fat) + "  ");
				strNormValue.append(strNormMinValue + "%-" + strNormMaxValue + "%");
			} else if (chartType == 4) {
				strNormValue.append(res.getString(R.string.wet) + "  ");
				strNormValue.append(strNormMinValue + "%-" + strNormMaxValue + "%");
			} else if (chartType == 5) {
				strNormValue.append(res.getString(R.string.muscle) + "  ");
				strNormValue.append(strNormMinValue + "%-" + strNormMaxValue + "%");
			}

			normValue.setText(strNormValue.toString());
			normValue.setVisibility(View.VISIBLE);
			normView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent event) {
		// Keeps the parent from intercepting the rest of this gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Prevent Parent view from handling touch events.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// onFling is the only listener callback that returns true, so this is true only on the up
		// event that ends a fling.
		touchHandled = gestureDetector.onTouchEvent(event);
		// A scroll gesture reports the selection when it ends: after a fling it waits for the
		// Gallery to settle, otherwise it reports at once.
		if (gestureListener.isScrolling()) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				if (touchHandled) {
					scheduleSelect();
				} else {
					notifySelect();
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click also becomes the current selection and is reported after 500 ms.
		selectedPosition = position;
		lastClickPosition = position;
		scheduleClick();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The selection is reported with a delay only while touchHandled is set. Otherwise it is
		// just recorded, to be reported by the touch handling or by setChartData.
		selectedPosition = position;
		Logger.printAlways(">>" + position);

		if (touchHandled) {
			scheduleSelect();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void setBarWidth(int width) {
		this.barWidth = width;
	}

	/**
	 * Does not rebuild the bars or the band; call refresh and refreshNormIndicator afterwards.
	 */
	public void setData(ChartData data) {
		this.data = data;
	}

	public void setDataCallback(DataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

	/**
	 * Loads the norm range for type and redraws the band; the bars are not rebuilt here.
	 */
	public void setRecordType(int type) {
		this.chartType = type;
		double[] range = AnalysisTables.normRange(type);
		setNormRange(range);
		refreshNormIndicator();
	}

	public void setxLabelColorStateList(ColorStateList colors) {
		this.xLabelColors = colors;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Bar space is the view height less the white bar, the vertical padding and a 35 dp
		// margin. For example, 400 px tall with an 80 px white bar, no padding and density 2
		// leaves 400 - 80 - 70 = 250 px.
		barMaxHeight = getMeasuredHeight() - whiteBar.getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom() - dpToPx(35);
	}

	/**
	 * Tracks whether the current gesture has scrolled; the flag resets on each down event.
	 */
	private static class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean scrolled;

		public boolean isScrolling() {
			return scrolled;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			scrolled = false;
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// The only true return, which marks a fling for dispatchTouchEvent.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			scrolled = true;
			return false;
		}
	}
}
