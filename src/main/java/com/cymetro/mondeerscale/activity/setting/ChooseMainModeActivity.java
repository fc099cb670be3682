/*
 * Lets the user choose which mode the main screen opens in, and stores that choice. On creation
 * the radio images reflect the stored mode. Tapping a row checks its image and saves the mode
 * number; the wristband and phone rows then open MainActivity, while the scale row only saves. The
 * scale row is hidden when App.isFeatureEnabled() is false.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.util.SettingsStore;

/**
 * 首页模式设置
 */
public class ChooseMainModeActivity extends BaseActivity {

    private ImageView phoneModeCheck;
    private ImageView wristbandModeCheck;
    private ImageView scaleModeCheck;
    private LinearLayout wristbandLayout;
    private LinearLayout phoneLayout;
    private LinearLayout scaleLayout;

    private void initViews() {
        //默认勾选当前模式
        phoneModeCheck = (ImageView) findViewById(R.id.check_phone_mode);
        wristbandModeCheck = (ImageView) findViewById(R.id.check_wristband_mode);
        scaleModeCheck = (ImageView) findViewById(R.id.check_scale_mode);
        // Must run after all three check views are found, since updateModeSelection sets a
        // background on each of them.
        updateModeSelection(SettingsStore.getInstance().getMainActivityMode());

        //手环模式设置
        wristbandLayout = (LinearLayout) findViewById(R.id.ll_wristband_mode_setting_main_activity);
        // Each row first updates the checks, then stores its mode: 2 wristband, 1 phone, 3 scale.
        // The wristband and phone rows then open MainActivity, whose tabs show that mode.
        wristbandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateModeSelection(2);
                SettingsStore.getInstance().setMainActivityMode(2);
                startActivity(new Intent(ChooseMainModeActivity.this, MainActivity.class));
            }
        });

        //手机模式设置
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone_mode_setting_main_activity);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateModeSelection(1);
                SettingsStore.getInstance().setMainActivityMode(1);
                startActivity(new Intent(ChooseMainModeActivity.this, MainActivity.class));
            }
        });

        //体脂秤模式设置
        scaleLayout = (LinearLayout) findViewById(R.id.ll_blescale_mode_setting_main_activity);
        scaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two rows, this one does not open MainActivity, so the user
                // stays on this screen after choosing it.
                updateModeSelection(3);
                SettingsStore.getInstance().setMainActivityMode(3);
            }
        });


        //如果feature不支持体脂秤则隐藏
        if (!App.isFeatureEnabled()) {
            // Only the row is hidden; a stored mode of 3 still gets its check set by
            // updateModeSelection above.
            scaleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For modes 1, 2 and 3, exactly one image gets the selected drawable and the other two get the
     * unselected one. Any other value changes no background, so all three keep whatever the layout
     * gave them. Example: mode 3 selects scaleModeCheck and unselects the phone and wristband
     * images.
     */
    private void updateModeSelection(int mode) {
        if (mode == 1) {
            phoneModeCheck.setBackgroundResource(R.drawable.rdibtnselect);
            wristbandModeCheck.setBackgroundResource(R.drawable.rdibtn_unselect);
            scaleModeCheck.setBackgroundResource(R.drawable.rdibtn_unselect);

        } else if (mode == 2) {
            wristbandModeCheck.setBackgroundResource(R.drawable.rdibtnselect);
            phoneModeCheck.setBackgroundResource(R.drawable.rdibtn_unselect);
            scaleModeCheck.setBackgroundResource(R.drawable.rdibtn_unselect);
        }
        // A separate if rather than else-if; since mode can match only one value, the result is
        // the same.
        if (mode == 3) {
            wristbandModeCheck.setBackgroundResource(R.drawable.rdibtn_unselect);
            phoneModeCheck.setBackgroundResource(R.drawable.rdibtn_unselect);
            scaleModeCheck.setBackgroundResource(R.drawable.rdibtnselect);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_main_mode);
        setTitle(this.getString(R.string.wanka_112));
        initViews();
    }

}
