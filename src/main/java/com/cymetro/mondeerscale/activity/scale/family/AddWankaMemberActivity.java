/*
 * Shows the ways to find a wanka member and opens the friend search screen for the chosen one.
 * Every option starts the same activity flagged for joining a family or adding a friend, and only
 * the FAMILY_SHOW extra (0, 1 or 2) tells them apart. The contacts option is hidden on custom
 * builds.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.circle.SearchFriendResultActivity;

public class AddWankaMemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_wanka_member);
        setTitleBgColor(getResources().getColor(R.color.red_scale));
        setTitle(getString(R.string.tianjiachengyuan));

        // Visibility is set both ways, so the contacts row follows the build type whatever the
        // layout's default is.
        if (App.isCustomBuild()){
            findViewById(R.id.add_contacts_layout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.add_contacts_layout).setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        Intent intent = new Intent(AddWankaMemberActivity.this,
                SearchFriendResultActivity.class).putExtra(
                "isJoinFamilyOrAddFriend", true);
        // An id outside these three cases still starts the search screen, only without a
        // FAMILY_SHOW extra.
        switch (v.getId()) {
            case R.id.add_by_search_layout:
                intent.putExtra("FAMILY_SHOW", 0);
                break;

            case R.id.add_friend_layout:
                intent.putExtra("FAMILY_SHOW", 1);
                break;

            case R.id.add_contacts_layout:
                intent.putExtra("FAMILY_SHOW", 2);
                break;
        }

        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in,R.anim.no_anim);
    }
}
