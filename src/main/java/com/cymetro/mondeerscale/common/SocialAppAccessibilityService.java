/*
 * Watches accessibility events that carry a Notification from other apps. When the Bluetooth link
 * is up and the email-listener setting is on, it sends a numeric notice code to the device through
 * BleManager's command sender. onAccessibilityEvent filters each event, picks the code from the
 * posting app's package name and hands it to notifyDevice. The static
 * isAccessibilityServiceEnabled lets callers check whether the user has switched this service on
 * in system settings. No state is kept between events.
 */
package com.cymetro.mondeerscale.common;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.model.AlarmState;
import com.cymetro.mondeerscale.util.SettingsStore;

public class SocialAppAccessibilityService extends AccessibilityService {

    /**
     * Wraps the code in an AlarmState with two empty strings and passes it to the command sender
     * straight away. The return value is not checked.
     */
    private void notifyDevice(int state){
        Log.d("NotifyDebug", "NncMService---开始发送");
        AlarmState s = new AlarmState(state, "", "");
        BleManager.getInstance().getCommandSender().sendMailNotice(s);
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        // Builds the entry format used by the secure setting, package/fully.qualified.ClassName.
        // For a package com.cymetro.mondeerscale it is
        // com.cymetro.mondeerscale/com.cymetro.mondeerscale.common.SocialAppAccessibilityService.
        String service = context.getPackageName() + "/" + SocialAppAccessibilityService.class.getName();
        int accessibilityEnabled = 0;
        try {
            // If the setting does not exist, the exception is ignored and the value stays 0, which
            // counts as disabled.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) { }
        // The enabled-services setting is one string of entries joined by ':', so it is split on
        // that character and each entry is compared ignoring case. For "a/x.Y:b/z.W" the entries
        // are "a/x.Y" and "b/z.W".
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String str = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (str != null) {
                splitter.setString(str);
                while (splitter.hasNext()) {
                    String componentNameString = splitter.next();
                    if (componentNameString.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        // Reached when accessibility is off, the service list is null, or no entry matches.
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        CharSequence packageName = event.getPackageName();
        Log.d("NotifyDebug", "NncMService---监听到的包名:" + packageName);
        // Four filters run in order before any package test: a missing package name, events from
        // this app itself, a notification-type setting of 2, and parcelable data that is not a
        // Notification. Any one of them ends handling.
        if (null == packageName) {
            return;
        }
        if (packageName.equals(getPackageName())) {
            return;
        }
        if (SettingsStore.getInstance().getNotificationType() == 2) {
            return;
        }
        Parcelable p = event.getParcelableData();
        if (!(p instanceof Notification)) {
            return;
        }
        // The suffix test comes first, so any package ending in "mail" sends code 11 and never
        // reaches the exact-name checks below. Two more mail packages map to the same code.
        if (packageName.toString().endsWith("mail")) {
            // Every branch uses the same gate: the connection state of
            // BluetoothManager.getInstance(1) and the email-listener setting, including for the
            // apps that are not mail.
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(11);
            }
        } else if ("com.corp21cn.mail189".equals(packageName)) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(11);
            }
        } else if ("com.google.android.gm".equals(packageName)) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(11);
            }
        } else if (packageName.equals("com.instagram.android")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(5);
            }
        } else if (packageName.equals("com.twitter.android")) {

            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()) {
                notifyDevice(4);
            }
        } else if (packageName.equals("com.sina.weibo")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(7);
            }
        } else if (packageName.equals("com.tencent.mm")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(2);
            }
        } else if (packageName.equals("com.facebook.katana")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(3);
            }
        }  else if (packageName.equals("com.snapchat.android")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(6);
            }
        } else if (packageName.equals("com.skype.raider")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(9);
            }
        } else if (packageName.equals("com.viber.voip")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(8);
            }
        } else if (packageName.equals("com.whatsapp")) {
            if(BluetoothManager.getInstance(1).isConnected()
                    && SettingsStore.getInstance().isNeedEmailListener()){
                notifyDevice(10);
            }
        }
    }

    @Override
    public void onInterrupt() {
        // Only logs, because the service holds nothing that has to stop when the system interrupts
        // it.
        Log.d("rd96", "onInterrupt!!!!!!!!!!!!!!!!!!!!!!");
    }
}
