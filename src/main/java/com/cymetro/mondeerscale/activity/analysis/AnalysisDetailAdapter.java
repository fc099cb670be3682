/*
 * Feeds a pinned-header list with one section per date and one row per record in that date's list.
 * It reads both from the collections passed in at construction, so changes made by their owner
 * appear after notifyDataSetChanged. Rows of type 5 show a sleep duration and a quality rating
 * derived from the record's value. Other types show distance and calories with icons. Section
 * headers show the formatted day with enlarged text.
 */
package com.cymetro.mondeerscale.activity.analysis;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.DensityUtils;
import com.cymetro.mondeerscale.util.SpanTextUtils;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.pinnedheader.PinnedHeaderAdapter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AnalysisDetailAdapter extends PinnedHeaderAdapter {

    private List<Date> dates;
    private Map<Date, List<GpsRecord>> dayRecords;

    /**
     * The constructor stores the holder as the view's tag, so getItemView only constructs it once
     * per inflated view and then reads the tag back.
     */
    class ItemHolder {
        TextView startTime;
        TextView endTime;
        TextView distance;
        TextView calorie;

        ItemHolder(View view) {
            startTime = (TextView) ViewUtils.findView(view, R.id.tv_start_time);
            endTime = (TextView) ViewUtils.findView(view, R.id.tv_end_time);
            distance = (TextView) ViewUtils.findView(view, R.id.tv_distance);
            calorie = (TextView) ViewUtils.findView(view, R.id.tv_calorie);
            icon = (ImageView) ViewUtils.findView(view, R.id.iv_type);

            view.setTag(this);
        }
        ImageView icon;

    }

    public AnalysisDetailAdapter(List<Date> dates, Map<Date, List<GpsRecord>> dayRecords) {
        this.dates = dates;
        this.dayRecords = dayRecords;
    }

    @Override
    public int getSectionCount() {
        return dates.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Fails if a date in the list has no entry in the map, so owners must add map entries no
        // later than the dates that key them.
        List<GpsRecord> list = dayRecords.get(dates.get(section));
        return list.size();
    }

    /**
     * Returns nothing; the activity's click handler reads records straight from the same list and
     * map.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    /**
     * Rates the value as a share of 28800 seconds (eight hours). A share of 0.8 or more gives the
     * first string, 0.6 or more the second, anything lower the third; for example 21600 s is 0.75
     * and gets the second.
     */
    private String getQualityText(Context context, int seconds) {
        float percent = seconds / 28800f;
        if (percent >= 0.8)
            return context.getString(R.string.wanka_189);
        else if (percent >= 0.6)
            return context.getString(R.string.wanka_190);
        else
            return context.getString(R.string.wanka_191);
    }

    /**
     * Any type other than 1 to 5 yields 0, which is passed on as the icon resource.
     */
    private int getIconRes(int type) {
        int iconRes = 0;
        switch (type) {
            case 1:
                iconRes = R.drawable.analysis_run_ico;
                break;
            case 2:
                iconRes = R.drawable.analysis_walk_ico;
                break;
            case 3:
                iconRes = R.drawable.analysis_cycle_ico;
                break;
            case 4:
                iconRes = R.drawable.analysis_dev_ico;
                break;
            case 5:
                iconRes = R.drawable.analysis_deep_sleep_ico;
                break;
        }
        return iconRes;
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history_gps, null);
            new ItemHolder(view);
        }
        ItemHolder holder = (ItemHolder) view.getTag();

        GpsRecord record = dayRecords.get(dates.get(section)).get(position);
        // Start and end times are stored as yyyy-MM-dd HH:mm:ss strings and shown as hour and
        // minute only.
        String start = DateTimeUtils.reformatDate(record.getStartTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
        String end = DateTimeUtils.reformatDate(record.getEndTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
        holder.startTime.setText(start);
        holder.endTime.setText(end);

        int iconRes = getIconRes(record.getType());
        holder.icon.setImageResource(iconRes);
        if (record.getType() == 5) {
            holder.distance.setText(SpanTextUtils.fromHtmlFormat(R.string.analysis_detail_sleep_time
                    , SpanTextUtils.formatDurationSize(record.getValue(), 0, "black", -2, null)));
            holder.calorie.setText(SpanTextUtils.fromHtmlFormat(R.string.analysis_detail_sleep_quality, getQualityText(viewGroup.getContext(), record.getValue())));
            // A recycled row may still carry the distance and calorie icons from a non-sleep
            // record, so they are cleared here and set again in the other branch.
            holder.distance.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.calorie.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            int distance = record.getValue();
            // Calorie is divided by 1000 for display, so 12500 shows as 12.5; the non-mile
            // distance is scaled the same way.
            double calorie = record.getCalorie() / 1000.0;


            if (App.isMileUnit()) {
                holder.distance.setText(SpanTextUtils.fromHtmlFormat(R.string.history_gps_distance_mile
                        , UnitFormatter.getInstance().formatDistance(distance, false)));
            } else {
                holder.distance.setText(SpanTextUtils.fromHtmlFormat(R.string.history_gps_distance, distance / 1000.0));
            }
            holder.calorie.setText(SpanTextUtils.fromHtmlFormat(R.string.history_gps_calorie, calorie));
            holder.distance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.history_distance, 0, 0, 0);
            holder.calorie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.history_calorie, 0, 0, 0);
        }


        return view;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_gps_list_header, null);
        }

        TextView tvDate = (TextView) ViewUtils.findView(view, R.id.tv_time);
        tvDate.setText(DateAxis.formatDay(dates.get(section)
                , App.getInstance().getResources().getString(R.string.list_head_date_temlate), false));

        Spannable span = (Spannable) tvDate.getText();
        // A six-character text containing 月 gets the larger size on characters 0 to 2 and 3 to 5
        // only, so "12月05日" enlarges "12" and "05"; any other text is enlarged whole.
        if (!(span.toString().contains("月") && span.length() == 6)) {
            span.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(20)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(20)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(20)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return view;
    }
}
