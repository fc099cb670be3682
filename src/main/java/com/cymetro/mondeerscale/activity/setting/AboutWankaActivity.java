/*
 * Shows the about screen and puts the app version, prefixed with "v", into the version text view;
 * any exception while reading the version is printed and leaves that view with its layout text.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.VersionUtils;

public class AboutWankaActivity extends BaseActivity {

    TextView versionView;

    TextView infoView;

    private VersionUtils versionUtils = new VersionUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_wanka);
        setTitle(getString(R.string.wanka_137));
        versionView = (TextView) findViewById(R.id.tv_version);
        infoView = (TextView) findViewById(R.id.about_wanka_info);

        try {
            // Example: a version name of 2.3.1 is displayed as v2.3.1.
            versionView.setText("v" + versionUtils.getVersionName(this));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
