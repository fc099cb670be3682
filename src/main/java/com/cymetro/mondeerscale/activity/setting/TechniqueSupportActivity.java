/*
 * Shows two rows, one opening the official phone screen and one the official website screen, under
 * a title taken from getTitleRes. A subclass such as ContactUsActivity changes only that title and
 * keeps the rest.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;

/**
 * 技术支持: leads to the official hotline and the official website.
 */
public class TechniqueSupportActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_technique_support);
        setTitle(getString(getTitleRes()));
        findViewById(R.id.ll_official_phone).setOnClickListener(this);
        findViewById(R.id.ll_official_website).setOnClickListener(this);
    }

    /**
     * Hook for subclasses: return another string resource here to retitle the same screen.
     */
    protected int getTitleRes() {
        return R.string.technique_support;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.ll_official_phone:
                startActivity(new Intent(this, OfficialPhoneActivity.class));
                break;
            case R.id.ll_official_website:
                startActivity(new Intent(this, OfficialWebSiteActivity.class));
                break;
        }
    }
}
