/*
 * For each posted status-bar notification, maps the posting app's package name to a numeric code.
 * When the Bluetooth link is up and the email-listener setting is on, it sends that code to the
 * device through BleManager. The code table and the gate match the accessibility service in this
 * package. Here, though, there is no check on this app's own package, on the notification-type
 * setting or on the notification payload. Removed notifications send nothing.
 */
package com.cymetro.mondeerscale.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.model.AlarmState;
import com.cymetro.mondeerscale.util.SettingsStore;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SocialNotificationListenerService extends NotificationListenerService {
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Wraps the code in an AlarmState with two empty strings and passes it to the command sender
     * at once, without checking the result.
     */
    private void notifyDevice(int state){
        Log.d("NotifyDebug", "NotificationListenerService---开始发送");
        AlarmState s = new AlarmState(state, "", "");
        BleManager.getInstance().getCommandSender().sendMailNotice(s);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        String packName = notification.getPackageName();
        Log.d("NotifyDebug", "NotificationListenerService---监听到的包名:" + packName);
        // The suffix test runs before the exact names, so any package ending in "mail" gets code
        // 11. Two other mail packages also map to 11.
        if (packName != null && packName.toString().endsWith("mail")) {
            // Each branch is gated on BluetoothManager.getInstance(1) being connected and on the
            // email-listener setting, for mail and non-mail apps alike.
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(11);
            }
        } else if ("com.corp21cn.mail189".equals(packName)) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(11);
            }
        } else if ("com.google.android.gm".equals(packName)) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(11);
            }
        } else if (packName.equals("com.instagram.android")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(5);
            }
        } else if (packName.equals("com.twitter.android")) {

            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(4);
            }
        } else if (packName.equals("com.sina.weibo")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(7);
            }
        } else if (packName.equals("com.tencent.mm")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(2);
            }
        } else if (packName.equals("com.facebook.katana")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(3);
            }
        }  else if (packName.equals("com.snapchat.android")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(6);
            }
        } else if (packName.equals("com.skype.raider")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(9);
            }
        } else if (packName.equals("com.viber.voip")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(8);
            }
        } else if (packName.equals("com.whatsapp")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(10);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

}
