/*
 * Draws a horizontally scrolling bar chart on a Gallery, one bar per ChartData entry for the
 * current metric index, with a band and label marking that metric's normal range. Bar heights and
 * the band are scaled by the metric's maximum value in the data to chartHeight, which onMeasure
 * sets. Clicks and selection changes both only record the index and schedule a callback one second
 * later, cancelling any pending one, so the listener gets the last index. Callers set the metric
 * with setRecordType, then call setRecords or refresh, which select the last bar.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.analysis.ChartData;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.WeightDisplay;

public class RecordDetailChartView extends RelativeLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private Gallery gallery;
	private View whiteBar;
	private ColorStateList labelColors;
    /**
     * Used as each bar's layout width.
     */
    private int barWidth = RecordFlags.BAR_WIDTH;
    private BarAdapter adapter;
    private ChartData records;
    /**
     * Metric index 0 to 7, used to read bar values, the maximum and the label's wording.
     */
    private int type = 0;
    private int selectedIndex;
    private TextView normValueText;
    private View normBar;
    private int chartHeight;
	/**
	 * Normal range in display values, not thousandths; it is multiplied by 1000 before being
	 * compared with chart values.
	 */
	private double lowValue;
	private double highValue;

	private OnBarSelectedListener callback;
    private Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            notifySelection();
        }
    };
    /**
     * range[0] is the lower bound and range[1] the upper one.
     */
    private void setRange(double[] range){
    	lowValue=range[0];
    	highValue=range[1];
    }

    public RecordDetailChartView(Context context) {
        super(context);
        // Starts empty so the adapter can report a count before setRecords is called.
        records = new ChartData();
        init();
    }

    public RecordDetailChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        records = new ChartData();
        init();
    }

    public RecordDetailChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        records = new ChartData();
        init();
    }

    public void setDataCallback(OnBarSelectedListener callback) {
        this.callback = callback;
    }

    public void setxLabelColorStateList(ColorStateList labelColors) {
        this.labelColors = labelColors;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("myhehe", "onItemClick");
		this.selectedIndex = position;
        scheduleSelection();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
        Logger.life(position);
		Log.i("myhehe", "onItemSelected");
        this.selectedIndex = position;
        scheduleSelection();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.recordbarchartview_layout, this);
        this.gallery = (Gallery) findViewById(R.id.record_gallery);
        this.whiteBar = findViewById(R.id.record_white_bar);
        this.adapter = new BarAdapter();
        this.gallery.setAdapter(this.adapter);
        // Selection callbacks are not sent while the gallery is flinging, only when it settles.
        this.gallery.setCallbackDuringFling(false);
        this.gallery.setOnItemSelectedListener(this);
        this.gallery.setOnItemClickListener(this);
        this.normValueText = (TextView) findViewById(R.id.record_norm_value);
        this.normBar = findViewById(R.id.record_norm);
        // The norm band and its label stay hidden until updateNormLabel finds data.
        normValueText.setVisibility(INVISIBLE);
        normBar.setVisibility(INVISIBLE);
    }

    private void notifySelection() {
        if (this.callback != null) {
            callback.onBarSelected(this.selectedIndex);
        }
    }
    
    /**
     * Debounces selection: moving across three bars within a second produces one callback, for the
     * last of them.
     */
    private void scheduleSelection() {
        removeCallbacks(selectRunnable);
        postDelayed(selectRunnable, 1000l);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        // Selects the last bar, which is -1 when there is no data.
        gallery.setSelection(records.getCount() - 1);
    }
    
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Only replaces the data; nothing is redrawn until refresh or setRecords.
     */
    public void setData(ChartData records) {
    	this.records = records;
    }
    
    public void setRecords(ChartData records, int barWidth) {
        this.records = records;
        this.barWidth = barWidth;
        
        updateNormLabel();

        adapter.notifyDataSetChanged();
        gallery.setSelection(records.getCount() - 1);
    }

    public void updateNormLabel() {
    	if (records.getCount() > 0) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) this.normBar.getLayoutParams();
	        // Example: low 18.5, metric maximum 30000 and chartHeight 300 give a bottom margin of
	        // 18500 / 30000 × 300 = 185 px. The height is the difference of two truncated
	        // positions, so the band's top matches the truncated upper position.
	        p.bottomMargin = (int)((lowValue * 1000) / records.getMaxValue(this.type) * chartHeight);
	        p.height = ((int) ((highValue * 1000) / records.getMaxValue(this.type) * chartHeight))
	                    - ((int) ((lowValue * 1000) / records.getMaxValue(this.type) * chartHeight));
            // Clips the band at the top of the chart: with a margin of 185 and a computed height
            // of 165, the height becomes 300 − 185 = 115.
            if (p.bottomMargin + p.height >= chartHeight) {
                p.height = chartHeight - p.bottomMargin;
            }

	        this.normBar.setLayoutParams(p);
        	Resources r = getResources();
        	StringBuffer str = new StringBuffer(r.getString(R.string.standard));
			// Metrics 0 and 2 are shown in the user's weight unit; the others are shown as stored.
			String lo = AnalysisUtil.formatValue(type == 0 || type==2 ? WeightDisplay.convertWeight(lowValue) : lowValue, 1, "");
			String hi = AnalysisUtil.formatValue(type == 0 || type==2 ? WeightDisplay.convertWeight(highValue) : highValue, 1, "");
			
			// Each metric gets its own name and unit; any index outside 0 to 7 shows only the
			// "standard" prefix.
			if (type == 0) {
				str.append(r.getString(R.string.weight) + "  ");
				str.append(lo + WeightDisplay.getUnitName() + "-" + hi + WeightDisplay.getUnitName());
			} else if (type == 1) {
				str.append(r.getString(R.string.kcal)+"  ");
				str.append(lo + "kcal-" + hi + "kcal");

			} else if (type == 2) {
				str.append(r.getString(R.string.skeleton)+"  ");
				str.append(lo + WeightDisplay.getUnitName() + "-" + hi + WeightDisplay.getUnitName());
			} else if (type == 3) {
				str.append(r.getString(R.string.fat)+"  ");
				str.append(lo + "%-" + hi + "%");
			} else if (type == 4) {
				str.append(r.getString(R.string.wet)+"  ");
				str.append(lo + "%-" + hi + "%");
			} else if (type == 5) {
				str.append(r.getString(R.string.muscle)+"  ");
				str.append(lo + "%-" + hi + "%");
			} else if (type == 6) {
				str.append(r.getString(R.string.entrails_fat)+"  ");
				str.append(lo + "%-" + hi + "%");
			} else if(type==7){
				str.append(r.getString(R.string.bmi)+"  ");
				str.append(lo + "-" + hi);
			}

			this.normValueText.setText(str.toString());
			normValueText.setVisibility(VISIBLE);
			normBar.setVisibility(VISIBLE);
		}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height bars can use: the measured height less the white bar, the padding and 35 dp.
        this.chartHeight = getMeasuredHeight()
                - whiteBar.getMeasuredHeight()
                - getPaddingTop()
                - getPaddingBottom()
                - DensityUtils.dp2px(35.0F);
    }

    public void setRecordType(int type) {
        // The range is stored before updateNormLabel, which reads it together with the new type.
        setRange(AnalysisTables.normRange(type));
		this.type = type;
        updateNormLabel();
    }



    /**
     * 适配器类，从数据中获取显示信息
     *
     */
    class BarAdapter extends BaseAdapter {
		@Override
        public int getCount() {
			return records.getCount();
		}
		@Override
        public Object getItem(int position) {
			return null;
		}

		@Override
        public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new item for every position and never reuses convertView.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_chart_view, null);
			View bar = itemView.findViewById(R.id.y_bar);
			TextView xLabelText = (TextView) itemView.findViewById(R.id.x_label);

			if (labelColors != null) {
	            xLabelText.setTextColor(labelColors);
	        }
			String label = records.getLabel(position);
            int value = records.getValue(position, type);
			final ViewGroup.LayoutParams layoutParams = bar.getLayoutParams();
			// The bar's height is the entry's value as a share of the metric's maximum, scaled to
			// chartHeight.
			layoutParams.height = (int) (value / records
					.getMaxValue(type) * chartHeight);
			layoutParams.width = barWidth;

			xLabelText.setText(label);

			return itemView;
		}
	}

    /**
     * Receives the index of the bar the user settled on.
     */
    public interface OnBarSelectedListener {
        void onBarSelected(int index);
    }
}
