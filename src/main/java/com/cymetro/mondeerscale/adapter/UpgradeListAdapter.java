package com.cymetro.mondeerscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.setting.DevListUpgradeActivity;

import java.util.List;

/**
 * Device rows of the firmware upgrade list. A row whose device is not bound is greyed out; a row
 * that holds a device to upgrade shows the upgrade mark.
 */
public class UpgradeListAdapter extends BaseAdapter {

    private Context context;
    private List<DevListUpgradeActivity.UpgradeItem> items;

    public UpgradeListAdapter(Context context, List<DevListUpgradeActivity.UpgradeItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(List<DevListUpgradeActivity.UpgradeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_upgrade_row, parent, false);
        }
        DevListUpgradeActivity.UpgradeItem item = items.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_upgrade_name);
        nameView.setText(item.getName());
        nameView.setEnabled(item.isAvailable());
        convertView.findViewById(R.id.tv_upgrade_mark).setVisibility(item.getDevice() != null ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
