package com.cymetro.mondeerscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.setting.DevListUpgradeActivity;

import java.util.List;

/**
 * Device rows of the firmware upgrade list. A row whose device is not bound is greyed out; a row
 * that holds a device to upgrade shows the upgrade mark.
 */
public class UpgradeListAdapter extends ListItemsAdapter<DevListUpgradeActivity.UpgradeItem> {

    private Context context;

    public UpgradeListAdapter(Context context, List<DevListUpgradeActivity.UpgradeItem> items) {
        super(items);
        this.context = context;
    }

    public void setData(List<DevListUpgradeActivity.UpgradeItem> items) {
        setItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_upgrade_row, parent, false);
        }
        DevListUpgradeActivity.UpgradeItem item = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_upgrade_name);
        nameView.setText(item.getName());
        nameView.setEnabled(item.isAvailable());
        convertView.findViewById(R.id.tv_upgrade_mark).setVisibility(item.getDevice() != null ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
