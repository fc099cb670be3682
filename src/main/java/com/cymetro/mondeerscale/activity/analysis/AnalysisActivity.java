package com.cymetro.mondeerscale.activity.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.devsport.TodaySleepActivity;
import com.cymetro.mondeerscale.activity.devsport.TodaySportActivity;
import com.cymetro.mondeerscale.activity.share.ShareDialog;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.common.RegisterXmppServiceActivity;
import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;
import com.cymetro.mondeerscale.sql.dao.GpsDaySummaryStore;
import com.cymetro.mondeerscale.sql.greendao.DaySummary;
import com.cymetro.mondeerscale.sql.greendao.GpsDaySummary;
import com.cymetro.mondeerscale.util.BitmapUtils;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.ImageUtil;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.SleepTextFormatter;
import com.cymetro.mondeerscale.util.TouchDispatcher;
import com.cymetro.mondeerscale.util.ViewUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Bar-chart analysis of device or GPS data by day, week and month, switchable between sport and
 * sleep, with a sync progress panel and sharing.
 */
public class AnalysisActivity extends RegisterXmppServiceActivity implements BarChartView.OnBarSelectListener {
    private ProgressBar progressBar;
    private TextView loadingText;
    private LinearLayout loadingLayout;
    private int previousFlag;
    Object selectedData;

    /** 数据切换类型 */
    private static final int FLAG_SPORT = 0;
    private static final int FLAG_SLEEP = 1;

    private BarChartView barChart;
    /**
     * 日、周、月数据类
     */
    private PeriodSelector dayData, weekData, monthData;
    private PeriodSelector currentData;
    private GridView dataGrid;
    private ImageButton switchButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private BroadcastReceiver actionReceiver;
    private View titleView;
    private ScrollView scrollView;
    private ArrayAdapter<String> gridAdapter;
    private TouchDispatcher gestureListener;
    private DataPoint2.PointSource dataSource;
    /**
     * 数据源：true，表示显示手环或体脂秤的运动、睡眠数据；false，表示显示GPS数据
     */
    private boolean isShowDevOrGps;

    /** 数据类型：运动、休眠 */
    private int sportOrSleepFlag = FLAG_SPORT;
    /** 全局标记，是否第一次载入数据 */
    private boolean firstLoad = true;
    /**
     * 显示区域
     */
    // 提示文字和灯泡
    private TextView hintText ;
    private ImageView bulbImage;
    private View clipView;
    private int sleepPercent = 0;
    private int sportPercent = 0;
    /** Blocks of the sync in progress, sport and sleep, from the largest remaining count seen. */
    private int[] blockTotals = new int[2];
    /**
     * Before any period is shown, the range starts and ends today.
     */
    private Date[] dateRange = {DateTimeUtils.getToday(), DateTimeUtils.getToday()};
    /**
     *   保存分享图片路径
     */
    private String sharePhotoPath;
    private LoadingDialog2 loadingDialog;
    private ShareDialog shareDialog;
    private int shareType;

    /**
     * Handles code 1001, which hides the progress panel, and code 1002, which redraws it.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001){
                // Code 1001 hides the progress panel with a one-second fade and shrink toward its
                // centre. It does nothing if the panel is already hidden.
                if (loadingLayout.getVisibility() == View.VISIBLE){
                    loadingLayout.setVisibility(View.GONE);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(1000);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(1000);

                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(scaleAnimation);
                    loadingLayout.startAnimation(animationSet);
                }

            }else if (msg.what == 1002){
                // Code 1002 redraws the progress panel for the current mode.
                updateProgress();
            }
        }
    };
    /** 切换数据类型 */
    private void showData(PeriodSelector type) {
        // The range of the period being left is kept, so the new period selects the bar that
        // contains the same dates.
        if (currentData != null) {
            // 切换数据时保留日期范围
            dateRange = currentData.getRange();
        }
        currentData = type;
        // The background level picks the icon for the period shown.
        leftButton.getBackground().setLevel(type.getLeftButtonLevel());
        rightButton.getBackground().setLevel(type.getRightButtonLevel());

        barChart.setSeriesIndex(sportOrSleepFlag);
        barChart.updateChart(type.getChartData(), type.getBarWidth(), type.findIndex(dateRange[0], dateRange[1]));
        gridAdapter.notifyDataSetChanged();
        updateHint();
    }
    /** 色彩变换 */
    private void animateTransition(boolean needAnim) {
        updateTitle();
        // reverseTransition flips between the two layers each time it is called, so it must run
        // only when the mode really changed. Otherwise the chart and title colours fall out of
        // step with sportOrSleepFlag. previousFlag is kept by setFlag.
        if (previousFlag != sportOrSleepFlag) {
            ((TransitionDrawable) barChart.getBackground()).reverseTransition(needAnim ? 500 : 0);
            ((TransitionDrawable) titleView.getBackground()).reverseTransition(needAnim ? 500 : 0);
            previousFlag = sportOrSleepFlag;
        }
        // 运动、休眠标签颜色
        barChart.setxLabelColorStateList(getResources().getColorStateList(sportOrSleepFlag == FLAG_SPORT ? R.color.text_gray_red_select_selector : R.color.text_gray_blue_select_selector));
        switchButton.getBackground().setLevel(sportOrSleepFlag);
    }

    private void readIntent() {
        // Without extras the screen shows device data in sport mode.
        isShowDevOrGps = getIntent().getBooleanExtra("isShowDevOrGps", true);
        setFlag(getIntent().getIntExtra("sportOrSleepFlag", FLAG_SPORT));
        Logger.printAlways("isShowDevOrGps", isShowDevOrGps, "sportOrSleepFlag", sportOrSleepFlag);
    }
    private void openDetailPage(boolean autoSkip){
        // Device data opens the day page for the first date of the selected range. GPS data opens
        // the analysis detail page only when autoSkip is set.
        if (isShowDevOrGps){
            if (sportOrSleepFlag == FLAG_SPORT){
                Intent intent = new Intent(AnalysisActivity.this, TodaySportActivity.class);
                Date[] dateRange = currentData.getRange();
                String str = DateTimeUtils.formatDate(dateRange[0], getString(R.string.date_format));
                intent.putExtra("date", str);
                startActivity(intent);
                overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
            }else if (sportOrSleepFlag == FLAG_SLEEP) {
                Intent intent = new Intent(AnalysisActivity.this, TodaySleepActivity.class);
                Date[] dateRange = currentData.getRange();
                String str = DateTimeUtils.formatDate(dateRange[0], getString(R.string.date_format));
                intent.putExtra("date", str);
                startActivity(intent);
                overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
            }
        }else {
            if (autoSkip) openDetailActivity();
        }
    }
    /**
     * Keeps the old mode in previousFlag so animateTransition can tell whether the colour
     * transition has to flip.
     */
    private void setFlag(int sportOrSleepFlag) {
        this.previousFlag = this.sportOrSleepFlag;
        this.sportOrSleepFlag = sportOrSleepFlag;
    }
    /** 切换运动和睡眠 */
    private void toggleMode() {
        setFlag(sportOrSleepFlag == FLAG_SLEEP ? FLAG_SPORT : FLAG_SLEEP);
        // The progress panel is refreshed so it shows the newly selected mode's percent.
        uiHandler.sendEmptyMessage(1002);
    }

    private void updateTitle(){
        if (isShowDevOrGps) {
            if (sportOrSleepFlag == FLAG_SPORT)
                setTitle(getString(R.string.wanka_175));
            else
                setTitle(getString(R.string.wanka_176));
        } else {
            setTitle(getString(R.string.gps_sport_record));
        }
    }

    private void initViews() {
        updateTitle();
        showRightImageButton();
        setRightImageBtnBg(R.drawable.ico_share);
        dataGrid = (GridView) ViewUtils.findView(this, R.id.gv_show_data);
        barChart = (BarChartView) ViewUtils.findView(this, R.id.bar_chart);
        titleView = ViewUtils.findView(this, R.id.base_titleView_top);
        scrollView = (ScrollView) ViewUtils.findView(this, R.id.scrollview);
        switchButton = (ImageButton) ViewUtils.findView(this, R.id.ib_switch_sport_sleep);
        leftButton = (ImageButton) ViewUtils.findView(this, R.id.ib_left_ico);
        rightButton = (ImageButton) ViewUtils.findView(this, R.id.ib_right_ico);
        clipView = ViewUtils.findView(this, R.id.clip_view);

        // 提示文字和灯泡
        hintText = (TextView) ViewUtils.findView(this, R.id.tv_nonsense);
        bulbImage = (ImageView) ViewUtils.findView(this, R.id.iv_bulb);
        progressBar = (ProgressBar) findViewById(R.id.pro_bar);
        loadingText = (TextView) findViewById(R.id.loading_textView);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_ll);
        switchButton.setVisibility(isShowDevOrGps ? View.VISIBLE : View.GONE);
        // 按下时取消ScrollView的拦截，抬起时恢复
        gestureListener = new TouchDispatcher(new TouchDispatcher.TouchListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // While a finger is down the ScrollView may not intercept, so horizontal drags
                // reach the chart. onUp gives interception back.
                barChart.setInterceptViewGroup(null);
                return false;
            }

            @Override
            public boolean onUp(MotionEvent e, float totalX, float totalY) {
                barChart.setInterceptViewGroup(scrollView);
                return false;
            }
        });

        dataGrid.setOnTouchListener(new View.OnTouchListener() {
            // hack gridView onTouchListener
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Grid touches also go to the chart, so a swipe over the grid moves the chart
                // selection. The chart's answer decides whether the grid consumes the event.
                gestureListener.onTouchEvent(event);
                return barChart.dispatchTouchEvent(event);
            }
        });
        // The title background must be a TransitionDrawable, because animateTransition casts it.
        titleView.setBackgroundResource(R.drawable.analysis_red_blue_transition);
        barChart.setInterceptViewGroup(scrollView);
        gridAdapter = new GridDataAdapter(this);
        actionReceiver = new MessageBroadcastReceiver(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Messages from the receiver are matched by the hash code of the broadcast action.
                // These strings must stay identical to the actions added in
                // registerActionReceiver.
                if (msg.what == "ACTION_SPORT_DATA_CHANGED".hashCode()){
                    if (isShowDevOrGps){
                        new LoadDataTask().executeLocal();
                    }
                }else if (msg.what == "ACTION_ANIMATION_FOR_REMAIN_BLOCK".hashCode()){
                    // msg.obj is the number of blocks still to come, -1 once the transfer has
                    // ended; arg1 is 0 for sport and 1 for sleep. The largest count seen in a sync
                    // is its total, so the percent is the share of blocks received. Any other
                    // type changes nothing but still refreshes the panel.
                    int remain = (Integer)msg.obj;
                    int type = msg.arg1;
                    int percent = 100;
                    if ((type == 0 || type == 1) && remain >= 0) {
                        blockTotals[type] = Math.max(blockTotals[type], remain + 1);
                        percent = (blockTotals[type] - remain) * 100 / blockTotals[type];
                    }
                    if (percent == 100 && (type == 0 || type == 1)) blockTotals[type] = 0;
                    if (type == 0) {
                        sportPercent = percent;
                    }else if (type == 1){
                        sleepPercent = percent;
                    }
                    updateProgress();
                }
            }
        });
        barChart.setDataCallback(this);
        // Day data is the first view. Colours are applied without animation, so a sleep start from
        // the intent shows sleep colours at once.
        showData(dayData);
        animateTransition(false);
        dataGrid.setAdapter(gridAdapter);
    }

    private void updateHint(){
        boolean needShow = false;
        // The sleep hint appears only for device sport/sleep tables, in sleep mode, with a bar
        // selected. Values are divided by the day count to give per-day averages.
        if (currentData != null && currentData instanceof SportSleepTable && sportOrSleepFlag == FLAG_SLEEP && currentData.getSelectedIndex() != -1){
            DaySummary daySummary = (DaySummary) currentData.getItems().get(currentData.getSelectedIndex());
            int divisor = currentData.getDayCount();
            // With no sleep recorded the hint and bulb are hidden.
            if (daySummary.getTotalSleep() != 0) {
                needShow = true;
                hintText.setText(SleepTextFormatter.formatSleepText(daySummary.getTotalSleep()/ divisor, daySummary.getDeepSleep() / divisor, daySummary.getLightSleep() / divisor, daySummary.getAwakeSleep() / divisor, daySummary.getRestSleep() / divisor));
            }
        }
        hintText.setVisibility(needShow ? View.VISIBLE : View.GONE);
        bulbImage.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    /** 切换运动和睡眠 */
    private void switchSportSleep() {
        toggleMode();
        animateTransition(true);
        barChart.setSeriesIndex(sportOrSleepFlag);
        barChart.refresh();
        gridAdapter.notifyDataSetChanged();
        updateHint();
    }

    /**
     * 查看详情
     */
    private void openDetailActivity(){
        Intent intent = new Intent(AnalysisActivity.this, AnalysisDetailActivity.class);
        Date[] dateRange = currentData.getRange();
        intent.putExtra("isSportOrSleep", sportOrSleepFlag);
        intent.putExtra("isShowDevOrGps", isShowDevOrGps);
        intent.putExtra("start", dateRange[0]);
        intent.putExtra("end", dateRange[1]);
        // The label of the selected bar is passed on as the period's title.
        intent.putExtra("timeRangeStr", currentData.getChartData().getLabel(currentData.getSelectedIndex()));
        startActivity(intent);
        overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
    }

    private void registerActionReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SPORT_DATA_CHANGED");
        filter.addAction("ACTION_ANIMATION_FOR_REMAIN_BLOCK");
        App.registerPrivateReceiver(this, actionReceiver, filter);
    }

    private void onShareClick() {
        if(!ShareDialog.isExternalStorageMounted()){
            Toast.makeText(AnalysisActivity.this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
        }else{
            // The selected item is captured now so the upload reply builds its text from the bar
            // chosen at click time, even if the selection changes meanwhile.
            selectedData = currentData.getItems().get(currentData.getSelectedIndex());
            // The dialog is created once and reused for later shares.
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
                shareDialog.setListener(new ShareDialog.ShareRequestListener() {
                    @Override
                    public void onShareRequested() {
                        shareCurrent();
                    }
                });
            }
            shareDialog.show();
        }
    }

    /**
     * 绘制进度
     */
    private void updateProgress(){
        // Only the current mode's percent is shown. From 1 to 99 the panel is visible with the
        // value. At 100 the full value shows and the panel hides after one second. At 0 or any
        // other value it hides at once.
        if (sportOrSleepFlag == FLAG_SPORT){
            if (sportPercent > 0 && sportPercent < 100){
                progressBar.setProgress(sportPercent);
                loadingText.setText(getString(R.string.wanka_184) + sportPercent + "%");
                if (loadingLayout.getVisibility() == View.GONE) loadingLayout.setVisibility(View.VISIBLE);
            }else if (sportPercent == 100){
                progressBar.setProgress(sportPercent);
                loadingText.setText(getString(R.string.wanka_184) + sportPercent + "%");
                uiHandler.sendEmptyMessageDelayed(1001, 1000);
            }else {
                uiHandler.sendEmptyMessage(1001);
            }
        }else {
            if (sleepPercent > 0 && sleepPercent < 100){
                progressBar.setProgress(sleepPercent);
                loadingText.setText(getString(R.string.wanka_185) + sleepPercent + "%");
                if (loadingLayout.getVisibility() == View.GONE) loadingLayout.setVisibility(View.VISIBLE);
            }else if (sleepPercent == 100){
                progressBar.setProgress(sleepPercent);
                loadingText.setText(getString(R.string.wanka_185) + sleepPercent + "%");
                uiHandler.sendEmptyMessageDelayed(1001, 1000);
            }else{
                uiHandler.sendEmptyMessage(1001);
            }
        }
    }

    class GridDataAdapter extends ArrayAdapter<String> {
        public GridDataAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // No selected bar means an empty grid.
            return currentData.getSelectedIndex() == -1 ? 0 : currentData.getLabelCount(
                    sportOrSleepFlag);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_data_bar_grid_view, parent, false);
            }
            // The label is a format string filled with the row values for the current mode.
            // fromHtml then strips the markup to plain text.
            String originalTitle = String.valueOf(Html.fromHtml(String.format(currentData.getLabel(sportOrSleepFlag, position), currentData.buildRow(sportOrSleepFlag, position))));
            Log.e("GridData", "原始数据:" + originalTitle);
            if(App.isPartnerProduct() && App.getLanguage().equals("ru")) {
                // Replacing "." with "," keeps the length, so the indices taken from originalTitle
                // below still line up with title. E.g. "3.25км" becomes "3,25 км".
                String title = originalTitle.replace(".", ",");//.--,
                if (position == 0 && title.endsWith("км")) {//第一项带有单位，在数值和单位之间加空格
                    String s = title.substring(0, originalTitle.length() - 2) + " " + title.substring(originalTitle.length() - 2);
                    Log.e("GridData", "Partner俄语显示的数据:" + s);
                    ((TextView) view).setText(s);
                } else {
                    ((TextView) view).setText(title);
                }
            } else {
                ((TextView) view).setText(originalTitle);
            }

            // INVISIBLE, not GONE, so the third cell keeps its slot in the grid.
            view.setVisibility(position == 2 && App.isPartnerProduct() ? View.INVISIBLE : View.VISIBLE);
            return view;
        }
    }

    @Override
    public void onBarSelected(int index) {
        Logger.printAlways("选中：", index);
        if(currentData!=null)
            currentData.setSelectedIndex(index);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBarClicked(int index) {
        // 单击切换时间轴
        if (currentData.getDateCalc() instanceof MonthAxis) {
            // 月数据切到周数据
            showData(weekData);
        } else if (currentData.getDateCalc() instanceof WeekAxis) {
            // 周数据切到日数据
            showData(dayData);
        } else if (currentData.getDateCalc() instanceof DayAxis) {
            onBarSelected(index);
            // autoSkip is true here, so GPS mode also goes on to AnalysisDetailActivity.
            openDetailPage(true);
        }
    }
    @Override
    protected Handler createHandler() {
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies to the share upload arrive here. The key must match the method name
                // passed to HessianTask in shareCurrent.
                if (msg.what == "uploadSharePhotoByte".hashCode()){
                    // Replies are handled only while the loading dialog is up. Restricted products
                    // never show it in shareCurrent, so their upload reply is ignored here.
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        Log.i("ShareUpload", msg.toString());
                        loadingDialog.dismiss();
                        // A null result or "500" is reported as a timeout and "time_out" stays
                        // silent. A result without "http:" is a failure. Anything else is taken as
                        // the uploaded photo's URL and shared with the text built below.
                        if (msg.obj == null || msg.obj.toString().equals("500")){
                            Toast.makeText(AnalysisActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                        }else if (msg.obj.toString().equals("time_out")){
                            // 超时不做提示
                        }else if (msg.obj.toString().indexOf("http:") == -1){
                            Toast.makeText(AnalysisActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                        }else {
                            shareDialog.cancel();
                            String shareText = "";
                            if (shareType == FLAG_SPORT){
                                if (selectedData instanceof DaySummary){
                                    DaySummary daySummary = (DaySummary) selectedData;
                                    String date = currentData.getDateCalc().formatFooter(daySummary.getDate());
                                    int days = currentData.getDayCount();
                                    // A single day shows the raw values. Longer periods divide
                                    // steps and distances by the day count.
                                    if (days == 1) {
                                        shareText = getString(R.string.wanka_178, date, daySummary.getSteps(), UnitFormatter.formatKm(daySummary.getDistance()), UnitFormatter.formatKmShort(daySummary.getAvgDistance()));
                                    } else {//多天数据取平均值
                                        shareText= getString(R.string.wanka_179, date, daySummary.getSteps() / days,
                                                UnitFormatter.formatKm(daySummary.getDistance()/days), UnitFormatter.formatKmShort(daySummary.getAvgDistance()/days));
                                    }
                                }else if (selectedData instanceof GpsDaySummary){
                                    GpsDaySummary daySummary = (GpsDaySummary) selectedData;
                                    String  date= currentData.getDateCalc().formatFooter(daySummary.getDate());
                                    int duration = daySummary.getDuration() / 1000; // kept in ms
                                    int days = currentData.getDayCount();
                                    if (days == 1){
                                        String timeStr ;
                                        if (duration >= 60*60){
                                            // Seconds shown as hours and minutes, e.g. 5400 s
                                            // gives 1 h 30 min. Under a minute a nonzero time
                                            // shows as 1 minute.
                                            timeStr = duration/60/60 + getString(R.string.wanka_38)+(duration/60)%60+getString(R.string.wanka_39);
                                        }else if (duration >= 60){
                                            timeStr = duration/60+getString(R.string.wanka_39);
                                        }else timeStr =  duration == 0 ? "0" + getString(R.string.wanka_39) : "1" + getString(R.string.wanka_39);
                                        shareText = getString(R.string.wanka_180,date,String.format("%.2f", daySummary.getDistance()/1000.0), timeStr, String.format("%.1f", (daySummary.getAvgDistance()/1000.0)));
                                    }else {
                                        // Per-day average over a multi-day period, in whole
                                        // seconds.
                                        duration = duration / days;//求出本次总时间的平均时间
                                        String timeStr = "";
                                        if (duration >= 60*60){
                                            timeStr = duration/60/60 + getString(R.string.wanka_38)+(duration/60)%60+getString(R.string.wanka_39);
                                        }else if (duration >= 60){
                                            timeStr = duration/60+getString(R.string.wanka_39);
                                        }else timeStr =  duration == 0 ? "0" + getString(R.string.wanka_39) : "1" + getString(R.string.wanka_39);
                                        shareText = getString(R.string.wanka_181, date, String.format("%.2f", daySummary.getDistance()/days/1000.0), timeStr,
                                                String.format("%.1f", (daySummary.getAvgDistance()/days/1000.0)));
                                    }
                                }
                            }
                            else{

                                if (selectedData instanceof DaySummary){
                                    DaySummary item = (DaySummary) selectedData;
                                    int totalSleep =  item.getTotalSleep();
                                    String date = currentData.getDateCalc().formatFooter(item.getDate());
                                    Log.i("ShareUpload", msg.toString());
                                    if (currentData.getDayCount() == 1){
                                        String timeStr = totalSleep >= 60*60 ? (totalSleep / 60/60 + getString(R.string.wanka_38) + totalSleep / 60 % 60 + getString(R.string.wanka_39)) : (totalSleep / 60 + getString(R.string.wanka_39));
                                        // Percent of the sleep goal in whole numbers, e.g. 27000 s
                                        // against a 28800 s goal gives 93.
                                        int percent = totalSleep * 100 / App.getInstance().getUserProfile().getSleepTarget();
                                        shareText = getString(R.string.wanka_182,date, timeStr, percent);
                                    }else {
                                        String timeStr = "";
                                        if (totalSleep >= 60 * 60){
                                            timeStr = (totalSleep / 60/60 + getString(R.string.wanka_38) + totalSleep / 60 % 60 + getString(R.string.wanka_39));
                                        }else timeStr = (totalSleep / 60 + getString(R.string.wanka_39));
                                        String perSleepStr = "";
                                        // Per-day average sleep, with a day count of 0 treated as
                                        // 1.
                                        int timeIntervals = (totalSleep / (currentData.getDayCount() == 0 ? 1: currentData.getDayCount()));
                                        if (timeIntervals >= 60 * 60){
                                            perSleepStr = (timeIntervals / 60/60 + getString(R.string.wanka_38) + timeIntervals / 60 % 60 + getString(R.string.wanka_39));
                                        }else perSleepStr = (timeIntervals / 60 + getString(R.string.wanka_39));

                                        shareText = getString(R.string.wanka_183, date,
                                                timeStr, perSleepStr);
                                    }
                                }
                            }
                            // An empty text means the selected item was neither summary type, so
                            // nothing is shared even though the dialog was already closed.
                            if (shareText.equals("")) return;
                            shareDialog.share(shareText, msg.obj.toString(), sharePhotoPath);

                        }
                    }
                }

            }
        };
    }

    public void shareCurrent(){

        JSONObject jSONObject = new JSONObject();
        // The loading dialog stays up until the upload reply dismisses it.
        if (!App.isRestrictedProduct())loadingDialog.show();
        clipView.setDrawingCacheEnabled(true);
        Bitmap tBitmap = clipView.getDrawingCache();
        // RGB_565 has no alpha, so the canvas is filled white first. Transparent parts of the
        // captured view then come out white in the saved image.
        Bitmap bitmap = Bitmap.createBitmap(tBitmap.getWidth(), tBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRGB(255, 255, 255);
        canvas.drawBitmap(tBitmap, 0, 0, new Paint());//x,y就是开始时的坐标,从图像左上角开始
        sharePhotoPath = ImageUtil.saveBitmapAndGetPath(bitmap);
        bitmap.recycle();
        // Turning the cache off again makes the next share capture the view as it is then, not a
        // stale copy.
        clipView.setDrawingCacheEnabled(false);
        System.gc();
        if (App.isRestrictedProduct())
        {
            shareDialog.cancel();
            String shareText = "";
            if (sportOrSleepFlag == FLAG_SPORT){
                if (selectedData instanceof DaySummary){
                    DaySummary daySummary = (DaySummary) selectedData;
                    String date = currentData.getDateCalc().formatFooter(daySummary.getDate());
                    int days = currentData.getDayCount();
                    if (days == 1) {
                        shareText = getString(R.string.wanka_178, date, daySummary.getSteps(), UnitFormatter.formatKm(daySummary.getDistance()), UnitFormatter.formatKmShort(daySummary.getAvgDistance()));
                    } else {//多天数据取平均值
                        shareText= getString(R.string.wanka_179, date, daySummary.getSteps() / days,
                                UnitFormatter.formatKm(daySummary.getDistance()/days), UnitFormatter.formatKmShort(daySummary.getAvgDistance()/days));
                    }
                }else if (selectedData instanceof GpsDaySummary){
                    GpsDaySummary daySummary = (GpsDaySummary) selectedData;
                    String  date= currentData.getDateCalc().formatFooter(daySummary.getDate());
                    int duration = daySummary.getDuration() / 1000; // kept in ms
                    int days = currentData.getDayCount();
                    if (days == 1){
                        String timeStr ;
                        if (duration >= 60*60){
                            timeStr = duration/60/60 + getString(R.string.wanka_38)+(duration/60)%60+getString(R.string.wanka_39);
                        }else if (duration >= 60){
                            timeStr = duration/60+getString(R.string.wanka_39);
                        }else timeStr =  duration == 0 ? "0" + getString(R.string.wanka_39) : "1" + getString(R.string.wanka_39);
                        shareText = getString(R.string.wanka_180,date,String.format("%.2f", daySummary.getDistance()/1000.0), timeStr, String.format("%.1f", (daySummary.getAvgDistance()/1000.0)));
                    }else {
                        duration = duration / days;//求出本次总时间的平均时间
                        String timeStr = "";
                        if (duration >= 60*60){
                            timeStr = duration/60/60 + getString(R.string.wanka_38)+(duration/60)%60+getString(R.string.wanka_39);
                        }else if (duration >= 60){
                            timeStr = duration/60+getString(R.string.wanka_39);
                        }else timeStr =  duration == 0 ? "0" + getString(R.string.wanka_39) : "1" + getString(R.string.wanka_39);
                        shareText = getString(R.string.wanka_181, date, String.format("%.2f", daySummary.getDistance()/days/1000.0), timeStr,
                                String.format("%.1f", (daySummary.getAvgDistance()/days/1000.0)));
                    }
                }
            }
            else{

                if (selectedData instanceof DaySummary){
                    DaySummary item = (DaySummary) selectedData;
                    int totalSleep =  item.getTotalSleep();
                    String date = currentData.getDateCalc().formatFooter(item.getDate());
                    if (currentData.getDayCount() == 1){
                        String timeStr = totalSleep >= 60*60 ? (totalSleep / 60/60 + getString(R.string.wanka_38) + totalSleep / 60 % 60 + getString(R.string.wanka_39)) : (totalSleep / 60 + getString(R.string.wanka_39));
                        int percent = totalSleep * 100 / App.getInstance().getUserProfile().getSleepTarget();
                        shareText = getString(R.string.wanka_182,date, timeStr, percent);
                    }else {
                        String timeStr = "";
                        if (totalSleep >= 60 * 60){
                            timeStr = (totalSleep / 60/60 + getString(R.string.wanka_38) + totalSleep / 60 % 60 + getString(R.string.wanka_39));
                        }else timeStr = (totalSleep / 60 + getString(R.string.wanka_39));
                        String perSleepStr = "";
                        int timeIntervals = (totalSleep / (currentData.getDayCount() == 0 ? 1: currentData.getDayCount()));
                        if (timeIntervals >= 60 * 60){
                            perSleepStr = (timeIntervals / 60/60 + getString(R.string.wanka_38) + timeIntervals / 60 % 60 + getString(R.string.wanka_39));
                        }else perSleepStr = (timeIntervals / 60 + getString(R.string.wanka_39));

                        shareText = getString(R.string.wanka_183, date,
                                timeStr, perSleepStr);
                    }
                }
            }
            if (shareText.equals("")) return;
            shareDialog.share(shareText, "", sharePhotoPath);
        }
        try {

            jSONObject.put("nickname",
                    App.getInstance().getUserProfile().getNickname());
            jSONObject.put("username", App.getCurrentUserId());
            jSONObject.put("suffix", ".jpg");

            if (selectedData instanceof DaySummary){
                DaySummary selectedItem = (DaySummary) selectedData;//此次的标注点
                if (sportOrSleepFlag == FLAG_SPORT){
                    // shareType is read by the upload-reply handler to choose between the sport
                    // and sleep share texts.
                    shareType = FLAG_SPORT;
                    // Whole minutes of activity. A nonzero time under a minute counts as 1, e.g.
                    // 45 s gives 1 and 150 s gives 2.
                    int duration = selectedItem.getDuration() / 60;
                    if (duration <= 0) duration = (selectedItem.getDuration() > 0 ? 1 : 0);
                    jSONObject.put("type", 1);
                    // Average minutes per day over the selected period, with a day count of 0
                    // treated as 1. E.g. 300 min over 7 days gives 42.
                    jSONObject.put("min", duration/(currentData.getDayCount() == 0 ? 1: currentData.getDayCount()));//求出本次总时间的平均时间
                    jSONObject.put("distance", String.format("%.2f", selectedItem.getDistance()/(currentData.getDayCount() == 0 ? 1: currentData.getDayCount())/1000.0));//求出本次公里数的平均值
                    jSONObject.put("date", currentData.getDayCount());
                }else {
                    shareType = FLAG_SLEEP;
                    jSONObject.put("type", 2);
                    // Seconds averaged per day and shown in hours with one decimal, e.g. 27000 s
                    // on one day gives "7.5".
                    jSONObject.put("totalSleepLen", String.format("%.1f", (selectedItem.getTotalSleep()/(currentData.getDayCount() == 0 ? 1: currentData.getDayCount())/60.0/60.0)));
                    jSONObject.put("deepSleepLen", String.format("%.1f", selectedItem.getDeepSleep()/(currentData.getDayCount() == 0 ? 1: currentData.getDayCount())/60.0/60.0));
                    jSONObject.put("lightSleepLen", String.format("%.1f", selectedItem.getLightSleep()/(currentData.getDayCount() == 0 ? 1: currentData.getDayCount())/60.0/60.0));
                }
            }else if (selectedData instanceof GpsDaySummary){
                GpsDaySummary selectedItem = (GpsDaySummary) selectedData;//此次的标注点
                shareType = FLAG_SPORT;
                int duration = selectedItem.getDuration() / 1000 / 60; // kept in ms
                if (duration <= 0) duration = (selectedItem.getDuration() > 0 ? 1 : 0);
                jSONObject.put("type", 1);
                jSONObject.put("min", duration/(currentData.getDayCount() == 0 ? 1: currentData.getDayCount()));//求出本次总时间的平均时间
                jSONObject.put("distance", String.format("%.2f", selectedItem.getDistance()/(currentData.getDayCount() == 0 ? 1: currentData.getDayCount())/1000.0));//求出本次公里数的平均值
                jSONObject.put("date", currentData.getDayCount());
            }
            Log.i("ShareUpload",jSONObject.toString());

            Bitmap photo = BitmapFactory.decodeFile(sharePhotoPath);
            // The bytes come from the saved file, not from the recycled bitmap. Once they are
            // extracted the decoded photo can be recycled right after the upload starts.
            byte[] b = BitmapUtils.toPngBytes(photo);

            new HessianTask().execute(jSONObject.toString(), b,
                    "uploadSharePhotoByte");
            photo.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Toast.makeText(AnalysisActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        readIntent();
        loadingDialog = new LoadingDialog2(this, false, getString(R.string.wanka_138), null);
        needShowLoading = false;

        if (isShowDevOrGps) {
            dayData = new DaySportSleepTable();
            weekData = new WeekSportTable();
            monthData = new MonthSportTable();
            dataSource = new DataPoint2.PointSource() {
                @Override
                public List<DaySummary> getPoints() {
                    return DaySummaryStore.queryDaySummaries(-1, true);
                }

                public DaySummary loadDaySummary(Date date) {
                    return DaySummaryStore.newDaySummary(date);
                }

                @Override
                public DataPoint2 createPoint(Date date) {
                    return loadDaySummary(date);
                }

                @Override
                public void clear() {
                    DaySummaryStore.recalculateDaySummaries();
                }
            };
        } else {
            dayData = new DayGpsTable();
            weekData = new WeekGpsTable();
            monthData = new MonthGpsTable();
            dataSource = new DataPoint2.PointSource() {
                @Override
                public List<GpsDaySummary> getPoints() {
                    return GpsDaySummaryStore.queryGpsDaySummaries(-1);
                }

                public GpsDaySummary loadGpsDaySummary(Date date) {
                    return GpsDaySummaryStore.newGpsDaySummary(date);
                }
                @Override
                public DataPoint2 createPoint(Date date) {
                    return loadGpsDaySummary(date);
                }
                @Override
                public void clear() {
                    GpsDaySummaryStore.recalculateGpsDaySummaries();
                }
            };
        }
        initViews();
    }

    /**
     * Rebuilds all period tables in the background, then redraws the current period.
     */
    class LoadDataTask extends AsyncTaskBase {

        protected Void loadInBackground(Void... params) {
            // The summaries are recalculated before the series are built, off the UI thread.
            dataSource.clear();
            // All three period tables are built in one pass, so switching period afterwards needs
            // no reload.
            DateAxis.buildSeries(dayData, weekData, monthData, dataSource);
            return null;
        }

        protected void onLoadFinished(Void data) {
            dismisLoading();
            // Re-renders the current period, keeping its date range, and reapplies colours for the
            // mode.
            showData(currentData);
            animateTransition(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadFinished((Void) result);
        }

        @Override
        protected void onPreExecute() {
            // The loading state shows only on the first load. Later reloads, on resume or
            // broadcast, refresh without it.
            if (firstLoad) {// 第一次加载设置loading状态
                firstLoad = false;
                showLoading();
            }
            super.onPreExecute();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so readIntent sees its extras. The reload in onResume then applies
        // the new mode.
        setIntent(intent);
        readIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // screen is in front.
        unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume recalculates the data and refreshes the views.
        new LoadDataTask().executeLocal();// 重新计算数据并更新视图
        registerActionReceiver();
        // Redraws the progress panel when the screen returns.
        uiHandler.sendEmptyMessage(1002);
    }

    @Override
    protected void onTitleClick() {
    }

    @Override
    protected void onRightImageBtnClick() {
        onShareClick();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_switch_sport_sleep:
            switchSportSleep();
            break;
        case R.id.ib_left_ico:
            if (currentData.getDateCalc() instanceof WeekAxis) {
                showData(monthData);
            } else if (currentData.getDateCalc() instanceof DayAxis) {
                showData(weekData);
            } else if (currentData.getDateCalc() instanceof DayAxis) {
                openDetailPage(false);
            }
            break;

        case R.id.ib_right_ico:
            if (currentData.getDateCalc() instanceof MonthAxis) {
                showData(weekData);
            } else if (currentData.getDateCalc() instanceof WeekAxis) {
                showData(dayData);
            } else if (currentData.getDateCalc() instanceof DayAxis) {
                openDetailPage(false);
            }
            break;
        }
    }

}
