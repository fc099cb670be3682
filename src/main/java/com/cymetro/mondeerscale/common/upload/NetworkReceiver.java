/*
 * Retries pending uploads when connectivity returns: on a connectivity broadcast with a network
 * up, it starts an upload for each task type in UploadService.tasks whose upload flag is still
 * set, then unregisters itself until UploadService registers it again after the next failed
 * upload.
 */
package com.cymetro.mondeerscale.common.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.util.NetworkUtils;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.Set;

// 网络改变广播接收器
public class NetworkReceiver extends BroadcastReceiver {
    private long lastRetryTime = 0;

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (NetworkUtils.isNetworkAvailable()) {

                // Broadcasts within one minute (60000 ms) of the last retry are ignored;
                // lastRetryTime starts at 0, so the first one passes.
                if (System.currentTimeMillis() - lastRetryTime > 60000) {
                    lastRetryTime = System.currentTimeMillis();

                    Set<Integer> types = UploadService.tasks.keySet();
                    for (int t : types) {
                        if (SettingsStore.getInstance().isUploadFlagSet(t)) {
                            UploadService.startUpload(t);
                        }
                    }

                    App.getInstance().unregisterReceiver(this);
                }
            }
        }
    }
}
