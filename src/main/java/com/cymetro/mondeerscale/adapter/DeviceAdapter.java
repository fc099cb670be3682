/*
 * Renders bound devices held by ListItemsAdapter as rows, using the constructor's Context both to
 * inflate row views and to fetch the unbound text.
 */
package com.cymetro.mondeerscale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.BoundDevice;

import java.util.List;

/**
 * Bound-device rows: the device kind (type 1 wristband, otherwise scale) and its address, or the
 * unbound text when the address is empty.
 */
public class DeviceAdapter extends ListItemsAdapter<BoundDevice> {

    private Context context;

    public DeviceAdapter(Context context, List<BoundDevice> devices) {
        super(devices);
        this.context = context;
    }

    public void setDevices(List<BoundDevice> devices) {
        setItems(devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_device_row, parent, false);
        }
        // setText with an int takes it as a string resource id, so the kind label comes from
        // resources; any type other than 1, such as 0 or 2, shows the scale text.
        // TextUtils.isEmpty treats null and an empty address alike, both giving the unbound text.
        BoundDevice device = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(
                device.getType() == 1 ? R.string.bound_device_wristband : R.string.bound_device_scale);
        ((TextView) convertView.findViewById(R.id.tv_device_address)).setText(
                TextUtils.isEmpty(device.getAddress()) ? context.getString(R.string.bound_device_unbound) : device.getAddress());
        return convertView;
    }
}
