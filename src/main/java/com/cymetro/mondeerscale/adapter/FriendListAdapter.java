/*
 * Builds friend rows from UserInfo entries, treating one with a null user id as the new-friends
 * row. setData filters the list by showAll before storing it in ListItemsAdapter, and getView
 * picks the special row or an ordinary friend row per position.
 */
package com.cymetro.mondeerscale.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.UserRelationTable;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list. An entry without a user id is the "new friends" row, which shows the count of
 * unread friend requests; showAll false leaves that row out.
 */
public class FriendListAdapter extends ListItemsAdapter<UserInfo> {

    private LayoutInflater inflater;
    private boolean showAll;

    public FriendListAdapter(LayoutInflater inflater, ArrayList<UserInfo> friends, boolean showAll) {
        // The base adapter starts empty because showAll must be set before setData filters the
        // list.
        super(null);
        this.inflater = inflater;
        this.showAll = showAll;
        setData(friends);
    }

    public void setData(List<UserInfo> data) {
        // A null list is stored as is; otherwise a new list without id-less entries is built,
        // leaving the caller's list untouched, e.g. three entries with one lacking an id give two
        // rows.
        if (showAll || data == null) {
            setItems(data);
        } else {
            List<UserInfo> friends = new ArrayList<UserInfo>();
            for (UserInfo user : data) {
                if (user.getUserId() != null) {
                    friends.add(user);
                }
            }
            setItems(friends);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_friend_row, parent, false);
        }
        UserInfo user = getItem(position);
        ImageView headView = (ImageView) convertView.findViewById(R.id.iv_friend_head);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_friend_name);
        TextView signatureView = (TextView) convertView.findViewById(R.id.tv_friend_signature);
        TextView unreadView = (TextView) convertView.findViewById(R.id.tv_friend_unread);
        if (user.getUserId() == null) {
            headView.setImageResource(R.drawable.default_head_user);
            nameView.setText(R.string.new_friends_circle);
            signatureView.setText("");
            // Counted from the table each time the row is bound, so the badge follows new requests
            // whenever the list redraws.
            int unread = UserRelationTable.countUnreadRequests();
            unreadView.setText(String.valueOf(unread));
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        } else {
            ImageLoaderUtils.displayImage(user.getIcon(), headView);
            nameView.setText(user.getNickname());
            signatureView.setText(user.getSignature());
            // Ordinary rows always hide the badge, clearing one left by a reused special row.
            unreadView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
