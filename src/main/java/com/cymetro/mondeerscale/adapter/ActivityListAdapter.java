/*
 * Binds each circle activity held by ListItemsAdapter to a row: its picture through the image
 * loader, title, a start-to-end time range, member count and an unread badge. Rows are recycled,
 * so every field is set again on each bind.
 */
package com.cymetro.mondeerscale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.ActivityInfo;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * Rows of circle activities: picture, title, start and end time, member count and unread chats.
 */
public class ActivityListAdapter extends ListItemsAdapter<ActivityInfo> {

    private LayoutInflater inflater;

    public ActivityListAdapter(LayoutInflater inflater, ArrayList<ActivityInfo> activities) {
        super(activities);
        this.inflater = inflater;
    }

    public void setData(ArrayList<ActivityInfo> activities) {
        setItems(activities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; the parent supplies layout parameters but attaching is
        // left to the list itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_activity_row, parent, false);
        }
        ActivityInfo info = getItem(position);
        ImageLoaderUtils.displayGroupImage(info.getIcon(), (ImageView) convertView.findViewById(R.id.iv_activity_icon));
        ((TextView) convertView.findViewById(R.id.tv_activity_title)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_activity_time)).setText(info.getStartTime() + " - " + info.getEndTime());
        ((TextView) convertView.findViewById(R.id.tv_activity_count)).setText(String.valueOf(info.getUserCount()));
        TextView unreadView = (TextView) convertView.findViewById(R.id.tv_activity_unread);
        unreadView.setText(String.valueOf(info.getUnreadCount()));
        // Visibility is set on every bind, so a reused row that showed a badge hides it again when
        // the count is zero or negative.
        unreadView.setVisibility(info.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
