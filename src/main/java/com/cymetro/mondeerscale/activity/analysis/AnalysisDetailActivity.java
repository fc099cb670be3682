/*
 * Shows, as a list with one pinned header per day, the workout and sleep records for a date range
 * passed in the launching intent. onCreate reads the extras, starts LoadDataTask and then builds
 * the title and the adapter, which holds the same dates list and dayRecords map as this activity.
 * The task fills its own copies on a worker thread. applyData then merges them into the shared
 * collections on the UI thread and notifies the adapter. Tapping a row opens a detail screen
 * chosen by the record's type.
 */
package com.cymetro.mondeerscale.activity.analysis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.task.AsyncTaskBase;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.devsport.TodaySleepActivity;
import com.cymetro.mondeerscale.activity.devsport.TodaySportActivity;
import com.cymetro.mondeerscale.activity.history.HistoryGpsDetailActivity;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.dao.SleepInfoTable;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;
import com.cymetro.mondeerscale.sql.dao.SportSectionDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.pinnedheader.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisDetailActivity extends BaseActivity {

    /**
     * Kept so onDestroy can cancel loading that is still running when the screen closes.
     */
    private AsyncTaskBase<Void, Void, Void> loadTask;

    /**
     * Passed by reference to the adapter, so these two collections must be filled in place, never
     * reassigned, and every date in dates needs a list in dayRecords or the adapter's lookup
     * fails.
     */
    private List<Date> dates = new ArrayList<>();
    private Map<Date, List<GpsRecord>> dayRecords = new HashMap<>();

    private PinnedHeaderListView listView;
    private AnalysisDetailAdapter adapter;
    private Date startDate, endDate;
    private String timeRangeStr;
    /**
     * 0 and 1 pick the two single-kind branches in loadData and in the title; any other value,
     * including the default 3, takes the combined branch.
     */
    private int sportOrSleepType;
    /** 是否显示设备的数据 */
    private boolean showDevOrGps;

    private void initViews() {
        StringBuilder title = new StringBuilder();
        title.append("(" + timeRangeStr + ")");
        if (sportOrSleepType == 0) {
            title.append(getString(R.string.wanka_186));
        } else if (sportOrSleepType == 1 ){
            title.append(getString(R.string.wanka_187));
        } else {
            title.append(getString(R.string.wanka_188));
        }
        setTitle(title.toString());


        listView = (PinnedHeaderListView)ViewUtils.findView(this, R.id.list);
        adapter = new AnalysisDetailAdapter(dates, dayRecords);
        listView.setAdapter(adapter);
        listView.setEmptyView(ViewUtils.findView(this, R.id.empty_view));
        listView.setOnItemClickListener(new PinnedHeaderListView.SectionClickListener() {

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long l) {
                // The section index is the position in dates, newest day first, and position
                // indexes that day's list in the same order the adapter draws it.
                Date date = dates.get(section);
                List<GpsRecord> list = dayRecords.get(date);
                GpsRecord record = list.get(position);

                Intent intent = new Intent();
                // Types 1 to 3 pass the whole record as the "data" extra; types 4 and 5 pass only
                // the day, formatted with the date_format resource, as the "date" extra.
                switch (record.getType()) {
                    case 1:
                    case 2:
                    case 3: {
                        intent.putExtra("data", record);
                        intent.setClass(AnalysisDetailActivity.this, HistoryGpsDetailActivity.class);
                        break;
                    }
                    case 4: {
                        intent.putExtra("date", DateTimeUtils.formatDate(date, getString(R.string.date_format)));
                        intent.setClass(AnalysisDetailActivity.this, TodaySportActivity.class);
                        break;
                    }
                    case 5: {
                        intent.putExtra("date", DateTimeUtils.formatDate(date, getString(R.string.date_format)));
                        intent.setClass(AnalysisDetailActivity.this, TodaySleepActivity.class);
                        break;
                    }
                }
                startActivity(intent);
            }
        });
        onPostSetup();
    }

    private void onPostSetup() {

    }

    /**
     * Collects into its own list and map rather than the activity's, so the worker thread never
     * changes data the adapter may be reading; applyData hands them over.
     */
    private class LoadDataTask extends AsyncTaskBase<Void, Void, Void> {

        private List<Date> dates = new ArrayList<>();
        private Map<Date, List<GpsRecord>> dayRecords = new HashMap<>();

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadData(voids);
        }

        protected Void loadData(Void... params) {
            long startTimeMilis = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            // Steps back one calendar day at a time, keeping the time of day, so startDate is
            // included only when a step lands at or after its exact millisecond value. For
            // example, end 10th 00:00 and start 8th 00:00 give 10th, 9th and 8th.
            while (cal.getTimeInMillis() >= startDate.getTime()) {
                dates.add(cal.getTime());
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            for (Date day : dates) {
                // Checked once per day, so a cancel takes effect only after the current day's
                // queries return.
                if (isCancelled()) return null;
                List<GpsRecord> list = new ArrayList<>();

                if (showDevOrGps) {
                    // Summaries are inserted at index 0, so they come before the GPS records. In
                    // the "all" branch the last one inserted ends up first, giving the order:
                    // sport summary, sleep summary, then GPS.
                    if (sportOrSleepType == 0) {
                        addGpsRecords(list, day);
                        addDeviceSportSummary(list, day);
                    } else if (sportOrSleepType == 1) {
                        addDeviceSleepSummary(list, day);
                    } else {//全部
                        addGpsRecords(list, day);
                        addDeviceSleepSummary(list, day);
                        addDeviceSportSummary(list, day);
                    }
                } else {
                    addGpsRecords(list, day);
                }
                // Every day gets an entry, even an empty list, which keeps the adapter's
                // per-section lookups valid.
                dayRecords.put(day, list);
            }
            Logger.printAlways("生成运动详细数据耗时", DateTimeUtils.formatElapsedSince(startTimeMilis));


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            applyData(aVoid);
        }

        @Override
        protected void onCancelled() {
            Logger.printAlways("取消载入数据");
        }

        protected void applyData(Void aVoid) {
            // Map entries go in before the dates that key them, then one notify redraws all
            // sections.
            AnalysisDetailActivity.this.dayRecords.putAll(this.dayRecords);
            AnalysisDetailActivity.this.dates.addAll(this.dates);
            adapter.notifyDataSetChanged();
            dismisLoading();
        }
    }

    /**
     * 加入设备数据的摘要
     */
    private void addDeviceSportSummary(List<GpsRecord> list, Date date) {
        // ymdOf gives year, zero-based month and day, so a day in March 2016 is passed as 16, 3
        // and the day of month.
        int[] ymd = DateTimeUtils.ymdOf(date);

        // 年份减去2000, 月份从0开始需加1
        list.add(0, SportInfoDao.loadDay((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1), (byte) ymd[2]).toGpsRecord());
    }

    /**
     * 加入设备数据的摘要
     */
    private void addDeviceSleepSummary(List<GpsRecord> list, Date date) {
        int[] ymd = DateTimeUtils.ymdOf(date);

        // Uses the same byte encoding of the date as the sport summary.
        list.add(0, SleepInfoTable.getSleepDaySummary((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1), (byte) ymd[2]).toHistoryRecord());
    }

    /**
     * 加入GPS数据的详情
     */
    private void addGpsRecords(List<GpsRecord> list, Date date) {

        // Sections are looked up by the day formatted as yyyy-MM-dd and appended in the order the
        // DAO returns them.
        list.addAll(SportSectionDao.getByDay(DateTimeUtils.formatDate(date, "yyyy-MM-dd")));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_detail);
        startDate = (Date) getIntent().getSerializableExtra("start");
        endDate = (Date) getIntent().getSerializableExtra("end");
        // Newlines in the range text become hyphens so the title stays on one line; the extra must
        // be present, since replace is called on it directly.
        timeRangeStr = getIntent().getStringExtra("timeRangeStr").replace('\n', '-');
        sportOrSleepType = getIntent().getIntExtra("isSportOrSleep", 3);
        showDevOrGps = getIntent().getBooleanExtra("isShowDevOrGps", false);

        Logger.printAlways(startDate, endDate);

        // Started before initViews creates the adapter; applyData expects the adapter to be
        // assigned by the time results are delivered.
        loadTask = new LoadDataTask().executeLocal();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Only a task that is still running is cancelled, and cancel(true) also asks for the
        // worker thread to be interrupted.
        if (loadTask.getStatus() == AsyncTaskBase.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
