/*
 * Binds each circle held by ListItemsAdapter to a row: icon through the image loader, name,
 * slogan, member count and an unread badge. Because rows are recycled, each bind rewrites every
 * field instead of relying on what the reused view held.
 */
package com.cymetro.mondeerscale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * Rows of circles: icon, name, slogan, member count and unread chats.
 */
public class CircleListAdapter extends ListItemsAdapter<CircleInfo> {

    private LayoutInflater inflater;

    public CircleListAdapter(LayoutInflater inflater, ArrayList<CircleInfo> circles) {
        super(circles);
        this.inflater = inflater;
    }

    public void setData(ArrayList<CircleInfo> circles) {
        setItems(circles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; the parent supplies layout parameters but attaching is
        // left to the list.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_circle_row, parent, false);
        }
        CircleInfo circle = getItem(position);
        ImageLoaderUtils.displayGroupImage(circle.getGroupIcon(), (ImageView) convertView.findViewById(R.id.iv_circle_icon));
        ((TextView) convertView.findViewById(R.id.tv_circle_name)).setText(circle.getGroupName());
        ((TextView) convertView.findViewById(R.id.tv_circle_slogan)).setText(circle.getGroupSlogan());
        ((TextView) convertView.findViewById(R.id.tv_circle_count)).setText(String.valueOf(circle.getUserCount()));
        TextView unreadView = (TextView) convertView.findViewById(R.id.tv_circle_unread);
        unreadView.setText(String.valueOf(circle.getUnreadCount()));
        // The badge is hidden for a zero or negative count, which also clears a badge left on a
        // reused row.
        unreadView.setVisibility(circle.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
