/*
 * Splash screen that shows the app version and then opens the next screen and finishes itself.
 * onCreate first drops a repeated launcher start when this activity is not the task root. It then
 * picks the timing: 1000 ms on the first launch in the process, no wait after that, and a direct
 * start when opened from "qqhealth" with the guide flag off. startNextActivity copies the incoming
 * extras onward for "qqhealth" starts. onDestroy clears pending callbacks, so a delayed start
 * cannot fire after the activity is destroyed.
 */
package com.cymetro.mondeerscale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.VersionUtils;

/**
 * Splash screen that opens the guide while SettingsStore.isLaunchShow() holds, then
 * ElectronicScaleActivity when logged in and LoginAcitivty otherwise.
 */
public class LaunchActivity extends Activity {
    /**
     * Static, so it lasts across instances in one process, and only the first onCreate waits the
     * full delay.
     */
    private static boolean firstLaunch = false;
    private Handler handler;

    TextView versionText;

    // 取版本信息的类
    private VersionUtils versionUtils = new VersionUtils();

    private void startNextActivity(boolean fromQQHealth) {
        Intent intent;
        if (SettingsStore.getInstance().isLaunchShow()) {
            intent = new Intent(this, GuidePageActivity.class);
        } else if (App.isLoggedIn()) {
            intent = new Intent(this, ElectronicScaleActivity.class);
        } else {
            intent = new Intent(this, LoginAcitivty.class);
        }
        if (fromQQHealth) {
            // The extras cannot be null here, because fromQQHealth required the "from" extra; the
            // next screen gets all of them, "from" included.
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
    }

    @Override
    public void finish() {
        Logger.life();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.life();
        super.onCreate(savedInstanceState);

        final boolean fromQQHealth = "qqhealth".equals(getIntent().getStringExtra("from"));
        SettingsStore store = SettingsStore.getInstance();
        final boolean launchShow = store.isLaunchShow();

        Logger.printIntent(getIntent());

        // When the launcher starts this activity again on top of an existing task, it finishes at
        // once so the running task is shown instead, except for "qqhealth" starts.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                if (!fromQQHealth) {
                    Log.w("rd72", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                    finish();
                    return;
                }
            }
        }

        int mDelayTimeMills = 1000;
        if (firstLaunch) {
            mDelayTimeMills = 0;
        } else {
            firstLaunch = true;
        }
        handler = new android.os.Handler();
        setContentView(R.layout.activity_launch);
        setTitle(getString(R.string.wanka_137));
        // 版本名
        versionText = (TextView) findViewById(R.id.tv_version);
        // A failure to read the version name only leaves the version text unchanged.
        try {

            String versionCode = "v" + versionUtils.getLocalVersionName(this);
            versionText.setText(versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A "qqhealth" start with the guide flag off skips the splash wait and opens the next
        // screen within onCreate.
        boolean isStartCountdown = fromQQHealth && (launchShow == false);
        if (isStartCountdown) {
            startNextActivity(fromQQHealth);
            finish();
        }
        else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    startNextActivity(fromQQHealth);
                    finish();
                }
            };
            // With zero delay the runnable runs inline, inside onCreate, rather than being posted.
            if (mDelayTimeMills == 0) {
                runnable.run();
            } else {
                handler.postDelayed(runnable, mDelayTimeMills);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.life();
        if (handler != null) {
            // A null token removes every callback and message, including a pending delayed start.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.life();
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Logger.life();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.life();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.life();
        super.onResume();
    }

    @Override
    protected void onStart() {
        Logger.life();
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.life();
        super.onStop();
    }

}
