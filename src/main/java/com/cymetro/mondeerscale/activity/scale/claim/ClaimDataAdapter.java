/*
 * Feeds the claim screen's day sections to a PinnedHeaderListView. Section headers show each day
 * from times, and rows show the time, weight and unit of each ClaimItem in groups. Both lists are
 * passed in and read by reference, so the owning screen refills them and then calls
 * notifyDataSetChanged. editMode swaps each row's icon for a checkbox that mirrors the item's
 * checked flag.
 */
package com.cymetro.mondeerscale.activity.scale.claim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.WeightDisplay;
import com.cymetro.mondeerscale.view.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 未认领数据的Adapter
 */
class ClaimDataAdapter extends PinnedHeaderAdapter {
    List<Long> times;
    List<List<ClaimItem>> groups;

    public ClaimDataAdapter(List<Long> times, List<List<ClaimItem>> groups) {
        this.times = times;
        this.groups = groups;
    }

    /**
     * One row: a measurement time and weight, plus the member type/id pairs of every record merged
     * into it. addTypeId returns the item, so it can be chained after the constructor.
     */
    static class ClaimItem {
        //收集需要认领的数据结构
        private long time;
        List<MemberTypeId> typeIdList = new ArrayList<>();
        private double weight;
        private boolean checked;//编辑状态时选中的标志

        ClaimItem(long time, double weight) {
            this.time = time;
            this.weight = weight;
        }

        public long getTime() {
            return time;
        }

        ClaimItem addTypeId(int type, int id) {
            this.typeIdList.add(new MemberTypeId(type, id));
            return this;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public double getWeight() {
            return weight;
        }

        public boolean isChecked() {
            return checked;
        }

        @Override
        public String toString() {
            return "ClaimItem{" +
                    "time=" + time +
                    ", weight=" + weight +
                    ", typeIdList=" + typeIdList +
                    ", checked=" + checked +
                    '}';
        }
    }

    /**
     * Holds one member type and id attached to a ClaimItem.
     */
    static class MemberTypeId {
        int type;
        int id;

        MemberTypeId(int type, int id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public String toString() {
            return "MemberTypeId{" + "type=" + type + ", id=" + id + '}';
        }
    }

    /**
     * Section count and row counts come straight from the two parallel lists, so times and groups
     * must keep equal lengths.
     */
    @Override
    public int getSectionCount() {
        return times.size();
    }

    @Override
    public int getCountForSection(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    /**
     * Rows are read from groups by position in getItemView rather than through this method.
     */
    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        return 0;
    }

    static class SectionHolder {
        private final TextView titleText;

        SectionHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(this);
        }
    }

    /**
     * Recycles convertView through the SectionHolder kept in its tag. The header formats the
     * section's start-of-day millis with the date_format string resource.
     */
    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        SectionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_claim_data_section, parent, false);
            holder = new SectionHolder(convertView);
        } else {
            holder = (SectionHolder) convertView.getTag();
        }
        holder.titleText.setText(DateTimeUtils.formatMillis(times.get(groupPosition), parent.getContext().getString(R.string.date_format)));
        return convertView;
    }

    static class ItemHolder {
        private final TextView timeText;
        private final TextView weightText;
        private final TextView unitText;
        private final ImageView iconView;
        private final CheckBox checkBox;

        ItemHolder(View view) {
            this.timeText = (TextView) view.findViewById(R.id.tv_time);
            this.weightText = (TextView) view.findViewById(R.id.tv_weight);
            this.unitText = (TextView) view.findViewById(R.id.tv_unit);
            this.iconView = (ImageView) view.findViewById(R.id.add_imageView);
            this.checkBox = (CheckBox) view.findViewById(R.id.agree_agerrment_chb);
            view.setTag(this);
        }
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_claim_data_item, parent, false);
            holder = new ItemHolder(convertView);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        ClaimItem item = groups.get(groupPosition).get(childPosition);
        // Each row shows only hour and minute, because its day is already in the section header.
        holder.timeText.setText(DateTimeUtils.formatMillis(item.time, "HH:mm"));
        holder.weightText.setText(WeightDisplay.formatWeight(item.weight));
        holder.unitText.setText(WeightDisplay.getUnitName());
        // The checkbox state is written only in edit mode, when the box is visible, so a recycled
        // view's old check never shows outside it.
        holder.iconView.setVisibility(editMode?View.GONE:View.VISIBLE);
        holder.checkBox.setVisibility(editMode?View.VISIBLE:View.GONE);
        if(editMode){
            holder.checkBox.setChecked(item.isChecked());
        }
        return convertView;
    }

    private boolean editMode = false;

    /**
     * notifyDataSetChanged redraws the visible rows, so the icon/checkbox swap takes effect at
     * once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }
}
