/*
 * Draws a horizontally scrolling bar chart on a Gallery. Each bar is an inflated item whose height
 * is its value from one series of ChartData, scaled against that series' maximum and the height
 * left after measuring. Every touch passes through a GestureDetector first, which decides whether
 * the selected bar is reported at once or after the Gallery settles. Selection changes during a
 * fling are debounced through a single posted Runnable, and owners push new data with updateChart.
 */
package com.cymetro.mondeerscale.activity.analysis;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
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
import com.cymetro.mondeerscale.util.Logger;

public class BarChartView extends RelativeLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private OnBarSelectListener callback;
    private ChartData data;

    private Gallery gallery;
    private View whiteBar;
    /**
     * Which series of ChartData supplies the bar heights; read again on each getView.
     */
    private int seriesIndex;
    private BarAdapter barAdapter;
    private ColorStateList xLabelColorStateList;

    public void setInterceptViewGroup(ViewGroup interceptViewGroup) {
        this.interceptViewGroup = interceptViewGroup;
    }

    /**
     * On each ACTION_DOWN this parent is told not to intercept, so it does not take over drags
     * that start on the chart.
     */
    private ViewGroup interceptViewGroup;
    /**
     * Pixel width applied to every bar's layout params.
     */
    private int barWidth = 80;

    public void setDataCallback(OnBarSelectListener callback) {
        this.callback = callback;
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        data = new ChartData();
        seriesIndex = 0;
        LayoutInflater.from(getContext()).inflate(R.layout.barchartview_layout, this);
        gallery = (Gallery) findViewById(R.id.gallery);
        whiteBar = findViewById(R.id.white_bar);

        barAdapter = new BarAdapter();
        gallery.setAdapter(barAdapter);
        gallery.setCallbackDuringFling(true);//若为false 则 当停止才会回调
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);

        // Tap-up and fling return true and scroll returns false, so on ACTION_UP gestureHandled
        // ends up true after a tap or fast swipe and false after a slow drag that is released.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });
    }

    public void setData(ChartData data) {
        this.data = data;
    }

    public void setxLabelColorStateList(ColorStateList xLabelColorStateList) {
        this.xLabelColorStateList = xLabelColorStateList;
    }

    public void setBarWidth(int width) {
        this.barWidth = width;
    }

    public void setSeriesIndex(int index) {
        this.seriesIndex = index;
    }

    private GestureDetector gestureDetector;
    private int selectedIndex = -1;

    public void refresh() {
        barAdapter.notifyDataSetChanged();
    }

    /**
     * Selecting the same position again does not make the Gallery report a new selection, so in
     * that case the listener is called here directly.
     */
    public void updateChart(ChartData data, int barWidth, int index) {
        this.data = data;
        this.barWidth = barWidth;
        barAdapter.notifyDataSetChanged();
        //如果选中的一样就更新
        if (callback != null && selectedIndex == index) {
            callback.onBarSelected(index);
        }
        selectedIndex = index;
        gallery.setSelection(selectedIndex, false);
    }

    /**
     * One shared instance, so removeCallbacks in scheduleNotify can find and drop a report that is
     * still pending.
     */
    private Runnable delayedNotify = new Runnable() {
        @Override
        public void run() {
            notifySelected();
        }
    };

    private void notifySelected() {
        if(callback != null){
            callback.onBarSelected(selectedIndex);
        }
    }

    /**
     * 延迟回调选中位置, 滑动期间重复调用只会在最后一次之后回调
     */
    private void scheduleNotify() {
        // Removing first means repeated calls within 100 ms collapse into one report, sent 100 ms
        // after the last call.
        removeCallbacks(delayedNotify);
        postDelayed(delayedNotify, 100);//延时100ms
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if(interceptViewGroup!=null)
            interceptViewGroup.requestDisallowInterceptTouchEvent(true);
        }
        gestureHandled = gestureDetector.onTouchEvent(ev);

        // After a tap or fling the Gallery may still be moving, so the report waits; a released
        // slow drag has already settled and is reported immediately.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (gestureHandled) {
                scheduleNotify();
            } else {
                notifySelected();//立即回调
            }
        }
        // The detector only observes; every event still reaches the Gallery, so it scrolls and
        // selects normally.
        return super.dispatchTouchEvent(ev);
    }

    private boolean gestureHandled;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.printAlways("点击",position);
        // Called without a null check, so a listener must be set before the chart can be clicked.
        callback.onBarClicked(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.life(position);
        // The position is always recorded. The listener hears of it here only while gestureHandled
        // is still true from the last touch, as during a fling; otherwise it hears on the next
        // ACTION_UP.
        selectedIndex = position;
        if (gestureHandled)
            scheduleNotify();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Zero until the first measure pass, so bars built before it have zero height.
     */
    private int chartHeight;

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
            // A fresh item is inflated on every call, so the layout params set below never carry
            // over from another bar.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_chart_view, parent, false);

            View yBar = view.findViewById(R.id.y_bar);
            TextView tvLabel = (TextView) view.findViewById(R.id.x_label);

            if (xLabelColorStateList != null) {
                tvLabel.setTextColor(xLabelColorStateList);
            }

            String label = data.getLabel(position);
            int value = data.getValue(position, seriesIndex);
            ViewGroup.LayoutParams param = yBar.getLayoutParams();
            // getMaxValue returns a float, so the division is not truncated: value 30, maximum 120
            // and chartHeight 400 give 100 px.
            param.height = (int) (value / data.getMaxValue(seriesIndex) * chartHeight);
            param.width = barWidth;
            tvLabel.setText(label);
            return view;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Space left for the bars after the white bar and the vertical padding.
        chartHeight = getMeasuredHeight() - whiteBar.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChartView(Context context) {
        super(context);
        init();
    }

    public interface OnBarSelectListener {
        void onBarSelected(int position);

        void onBarClicked(int position);
    }
}
