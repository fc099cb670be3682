/*
 * Lists the available third-party services. onClick opens ThridPartyOAuthActivity with thridParty
 * 1 for the QQ Health row or 2 for the WeChat sport row, and that number decides which bind
 * fragment is shown.
 */
package com.cymetro.mondeerscale.activity.thrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymetro.common.base.BaseSupportActivity;
import com.cymetro.mondeerscale.R;

public class ThridPartyActivity extends BaseSupportActivity implements View.OnClickListener{
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_qq_health:
                startActivity(new Intent(this, ThridPartyOAuthActivity.class).putExtra("thridParty", 1));
                break;

            case R.id.ll_we_chat_sport:
                startActivity(new Intent(this, ThridPartyOAuthActivity.class).putExtra("thridParty", 2));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_thrid_party_activity);
        setTitle(R.string.thrid_parth_service);
    }
}
