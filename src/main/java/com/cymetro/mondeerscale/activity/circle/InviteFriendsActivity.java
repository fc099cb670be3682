package com.cymetro.mondeerscale.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;

/**
 * Finding new friends: the keyword typed here is searched over the whole network by
 * SearchFriendResultActivity (its "key" mode), where each result can be sent a friend request.
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

    private EditText keywordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_circle_invite_friends);
        setTitle(getString(R.string.add_wanka_friend));
        keywordEdit = (EditText) findViewById(R.id.et_invite_keyword);
        ((Button) findViewById(R.id.btn_invite_search)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String keyword = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Intent intent = new Intent(this, SearchFriendResultActivity.class);
        intent.putExtra("key", keyword);
        startActivity(intent);
    }
}
