/*
 * Shows new-friend relations as rows with a picture, a name and either an added label or an accept
 * button. The button's click passes the row's user to the listener set through
 * setOnItemActionListener; with no listener set, clicks do nothing.
 */
package com.cymetro.mondeerscale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * New-friend relations: types 1 and 3 are requests to me and get an accept button, which hands the
 * user to the ItemActionListener; type 2 is an accepted friend.
 */
public class FriendsAdapter extends ListItemsAdapter<UserInfo> {

    private Context context;
    private ItemActionListener listener;

    public FriendsAdapter(Context context, ArrayList<UserInfo> relations) {
        super(relations);
        this.context = context;
    }

    public void setOnItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<UserInfo> relations) {
        setItems(relations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_new_friend_row, parent, false);
        }
        final UserInfo user = getItem(position);
        ImageLoaderUtils.displayImage(user.getIcon(), (ImageView) convertView.findViewById(R.id.iv_new_friend_head));
        // The nickname wins; an empty or null nickname falls back to the contact name.
        String name = user.getNickname();
        if (TextUtils.isEmpty(name)) {
            name = user.getContactName();
        }
        ((TextView) convertView.findViewById(R.id.tv_new_friend_name)).setText(name);
        TextView stateView = (TextView) convertView.findViewById(R.id.tv_new_friend_state);
        Button acceptButton = (Button) convertView.findViewById(R.id.btn_new_friend_accept);
        // Only relation type 2 counts as accepted; every other type, not just 1 and 3, gets the
        // request label and the button.
        if (user.getRelationType() == 2) {
            acceptButton.setVisibility(View.GONE);
            stateView.setText(R.string.added);
        } else {
            stateView.setText(R.string.add_my_to_friend);
            acceptButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so a reused button always refers to the user of
            // its current row.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after the rows were bound still
                    // receives the action.
                    if (listener != null) {
                        listener.onAction(user);
                    }
                }
            });
        }
        return convertView;
    }
}
