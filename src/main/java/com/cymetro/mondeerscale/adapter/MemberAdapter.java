/*
 * Fills grid cells from a list that may mix circles and friends: a CircleInfo item is drawn with
 * its group icon and group name, and any other item as a UserInfo with its icon and nickname. The
 * list comes in through a constructor and is replaced by setData, which goes through setItems so
 * the grid redraws. getView reuses recycled cells, so it sets the picture, the name and the
 * selection mark on every call.
 */
package com.cymetro.mondeerscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.CircleInfo;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * Grid cells of circles and/or friends to invite: picture, name and, when showSelection is on, a
 * mark for items whose selected flag is set.
 */
public class MemberAdapter extends ListItemsAdapter<Object> {

    private LayoutInflater inflater;
    private boolean showSelection;

    public MemberAdapter(Context context, ArrayList<?> members, boolean showSelection) {
        super(members);
        this.inflater = LayoutInflater.from(context);
        this.showSelection = showSelection;
    }

    /**
     * This form always shows the selection mark, as if showSelection were true.
     */
    public MemberAdapter(LayoutInflater inflater, ArrayList<?> members) {
        super(members);
        this.inflater = inflater;
        this.showSelection = true;
    }

    public void setData(ArrayList<?> members) {
        setItems(members);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a new one is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_member_cell, parent, false);
        }
        ImageView headView = (ImageView) convertView.findViewById(R.id.iv_member_head);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_member_name);
        boolean selected;
        Object item = getItem(position);
        if (item instanceof CircleInfo) {
            CircleInfo circle = (CircleInfo) item;
            ImageLoaderUtils.displayGroupImage(circle.getGroupIcon(), headView);
            nameView.setText(circle.getGroupName());
            selected = circle.isSelected();
        } else {
            UserInfo user = (UserInfo) item;
            ImageLoaderUtils.displayImage(user.getIcon(), headView);
            nameView.setText(user.getNickname());
            selected = user.isSelected();
        }
        // The mark shows only when both flags are true and is otherwise set to GONE, so a recycled
        // cell never keeps the mark of the item it showed before.
        convertView.findViewById(R.id.iv_member_selected).setVisibility(showSelection && selected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
