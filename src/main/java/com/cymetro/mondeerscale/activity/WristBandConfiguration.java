/*
 * Edits a wristband's display and alert settings: time format, units, light and shake per event,
 * and shake strength sliders. onCreate loads shake levels as a JSON array from SettingsStore and
 * the switches as user setting 2, a JSON object. Listeners added after that compare the current
 * encodings with the stored ones and show the save bar when they differ. Saving sends a SyncPacket
 * over BLE. Both encodings are stored only when a setting-success broadcast with arg1 103 comes
 * back. Connection broadcasts toggle the disconnected overlays, and TCL builds add an email row
 * and checks for notification and accessibility access.
 */
package com.cymetro.mondeerscale.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.common.dialog.LoadingDialog2;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.MessageBroadcastReceiver;
import com.cymetro.mondeerscale.common.SocialAppAccessibilityService;
import com.cymetro.mondeerscale.common.SocialNotificationListenerService;
import com.cymetro.mondeerscale.model.SyncPacket;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ServiceUtil;
import com.cymetro.mondeerscale.util.SettingUtil;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.util.ToastHelper;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.ShakeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WristBandConfiguration extends BaseActivity implements View.OnClickListener {
    private static final String[] SETTING_NAMES = new String[]{
            "SettingTimeShow", "SettingDistanceShow", "SettingAlarmLED",
            "SettingAlarmShock", "SettingLowPowerLED", "SettingLowPowerShock",
            "SettingPhoneSMSLED", "SettingPhoneSMSShock", "SettingPhoneTelLED",
            "SettingPhoneTeLShock"};
    private RadioGroup timeSystem;
    private RadioGroup unit;
    private LinearLayout lv_email; //邮件

    private RadioButton timeSystem_12;
    private RadioButton timeSystem_24;
    private RadioButton unit_mile;
    private RadioButton unit_kilometer;
    private CheckBox alarmClockLight;
    private CheckBox alarmClockShock;
    private CheckBox lowPowerShock;
    private CheckBox lowPowerLight;
    private CheckBox emailLight;
    private CheckBox emailShock;
    private CheckBox callLight;
    private CheckBox callShock;
    private CheckBox socialNetworkShock;
    private CheckBox socialNetworkLight;

    private ShakeLayout alarmClockShockLayout;
    private ShakeLayout smsShockLayout;
    private ShakeLayout callShockLayout;
    private ShakeLayout lowPowerShockLayout;
    private ShakeLayout spaceShockLayout;
    private ShakeLayout email_ShockLayout;
    private View saveLayout;
    //连接失败布局
    private View disconnectLayout;
    private View shieldingLayout;
    //重复提交接口标记
    private String tag = "";
    private BroadcastReceiver receiver;
    private LoadingDialog2 loadingDialog;

    /**
     * Static so it can be called with any Context. It opens the system screen for granting
     * notification-listener access.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Unlike setChecked on the boxes, RadioGroup.check fires the group's listener. This matters
     * only once initListener has run.
     */
    private void switch24(boolean isSwitch24) {
        timeSystem.check(isSwitch24 ? R.id.hour_system_24 : R.id.hour_system_12);
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.item_bracelet_zhou));
        showRightImageButton();
        setRightImageBtnBg(R.drawable.setting_nav_about);
        timeSystem = (RadioGroup) findViewById(R.id.rg_hour_system);
        timeSystem_12 = (RadioButton) findViewById(R.id.hour_system_12);
        timeSystem_24 = (RadioButton) findViewById(R.id.hour_system_24);
        unit = (RadioGroup) findViewById(R.id.rg_unit);
        unit_kilometer = (RadioButton) findViewById(R.id.metric_unit);
        unit_mile = (RadioButton) findViewById(R.id.imperial_unit);
        alarmClockLight = (CheckBox) findViewById(R.id.alarm_light);
        alarmClockShock = (CheckBox) findViewById(R.id.alarm_shake);
        lowPowerLight = (CheckBox) findViewById(R.id.low_power_light);
        lowPowerShock = (CheckBox) findViewById(R.id.low_power_shake);
        // The socialNetwork boxes are the sms_* views. JSON keys and packet flags follow these
        // bindings.
        socialNetworkLight = (CheckBox) findViewById(R.id.sms_light);
        socialNetworkShock = (CheckBox) findViewById(R.id.sms_shake);
        callLight = (CheckBox) findViewById(R.id.call_light);
        callShock = (CheckBox) findViewById(R.id.call_shake);
        email_ShockLayout = (ShakeLayout) ViewUtils.findView(this, R.id.shake_email);
        emailLight = (CheckBox) findViewById(R.id.email_light);
        emailShock = (CheckBox) findViewById(R.id.email_shake);
        alarmClockShockLayout = (ShakeLayout) ViewUtils.findView(this, R.id.shake_alarm);
        lowPowerShockLayout = (ShakeLayout) ViewUtils.findView(this, R.id.shake_low_power);
        smsShockLayout = (ShakeLayout) ViewUtils.findView(this, R.id.shake_sms);
        callShockLayout = (ShakeLayout) ViewUtils.findView(this, R.id.shake_call);
        spaceShockLayout = (ShakeLayout) ViewUtils.findView(this, R.id.shake_space);
        disconnectLayout = findViewById(R.id.disconnect_layout);
        shieldingLayout = findViewById(R.id.shielding_layout);
        saveLayout = findViewById(R.id.save_layout);
        lv_email = (LinearLayout) findViewById(R.id.lv_email_notity);
        // The email row is shown only for TCL builds. Its controls are still read and encoded on
        // every build.
        if (App.isTclProduct()) {
            lv_email.setVisibility(View.VISIBLE);
        } else {
            lv_email.setVisibility(View.GONE);
        }

    }

    private void imperial(boolean imperialUnit) {
        unit.check(imperialUnit ? R.id.imperial_unit : R.id.metric_unit);
    }

    /**
     * Trace: the listener service is not running but listener access is enabled. The type becomes
     * -1, the first check fails, and the accessibility dialog is offered instead. With access
     * disabled, the notification-listener dialog always comes first.
     */
    private void checkPermissions() {
        if (App.isJellyBeanMr2OrNewer() && !ServiceUtil.isServiceRunning(App.getInstance(), SocialNotificationListenerService.class.getName())) {
            Log.d("rd96","aaaaaaa");
            SettingsStore.getInstance().setNotificationType(-1);
        } else {
            SettingsStore.getInstance().setNotificationType(2);
        }

        if (App.isJellyBeanMr2OrNewer() && !ServiceUtil.isNotificationListenerEnabled()) {
            Log.d("rd96","bbbb");
            showNotificationListenerDialog();
        } else if (SettingsStore.getInstance().getNotificationType() != 2) {
            Log.d("rd96","cccccc");
            showAccessibilityDialog();
        }

    }

    /**
     * Does nothing while the band is disconnected, or when the accessibility service is already
     * enabled. Otherwise the negative button closes this screen and the positive one opens the
     * system accessibility settings.
     */
    private synchronized void showAccessibilityDialog() {
        if (!BluetoothManager.getInstance(1).isConnected()) {
            return;
        }
        if (!SocialAppAccessibilityService.isAccessibilityServiceEnabled(this)) {
            DialogUtil.createDialog(this, getString(R.string.wanka_131),
                    getString(R.string.open_accessibility), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                    break;

                            }
                        }
                    }, new String[]{getString(R.string.wanka_16), getString(R.string.wanka_70)}).show();
        }
    }

    /**
     * Unlike showAccessibilityDialog, there is no enabled check here; the caller has already
     * decided listener access is off. It is also skipped while the band is disconnected.
     */
    private synchronized void showNotificationListenerDialog() {
        if (!BluetoothManager.getInstance(1).isConnected()) {
            return;
        }
            DialogUtil.createDialog(this, getString(R.string.wanka_131),
                    getString(R.string.to_open_notifyListener), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    openNotificationSettings(WristBandConfiguration.this);
                                    break;

                            }
                        }
                    }, new String[]{getString(R.string.wanka_16), getString(R.string.wanka_70)}).show();
    }

    /**
     * Every control ends in onConfigChange, which recomputes whether the save bar is visible.
     * Called after the load methods in onCreate, so filling the controls from storage does not
     * trigger the change check.
     */
    private void initListener() {
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onConfigChange();

            }
        };
        timeSystem.setOnCheckedChangeListener(onCheckedChangeListener);
        unit.setOnCheckedChangeListener(onCheckedChangeListener);

        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onConfigChange();
            }

        };

        // Besides the change check, this listener makes each shake slider's visibility follow its
        // shake box. The step slider is always shown.
        CompoundButton.OnCheckedChangeListener onShockChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onConfigChange();
                alarmClockShockLayout.setShow(alarmClockShock.isChecked());
                lowPowerShockLayout.setShow(lowPowerShock.isChecked());
                smsShockLayout.setShow(socialNetworkShock.isChecked());
                callShockLayout.setShow(callShock.isChecked());
                email_ShockLayout.setShow(emailShock.isChecked());
                spaceShockLayout.setShow(true);
            }
        };
        alarmClockLight.setOnCheckedChangeListener(checkedChangeListener);
        alarmClockShock.setOnCheckedChangeListener(onShockChangeListener);
        lowPowerLight.setOnCheckedChangeListener(checkedChangeListener);
        lowPowerShock.setOnCheckedChangeListener(onShockChangeListener);
        socialNetworkLight.setOnCheckedChangeListener(checkedChangeListener);
        socialNetworkShock.setOnCheckedChangeListener(onShockChangeListener);
        callLight.setOnCheckedChangeListener(checkedChangeListener);
        callShock.setOnCheckedChangeListener(onShockChangeListener);
        emailShock.setOnCheckedChangeListener(onShockChangeListener);
        // The email light box also uses the shake listener, so toggling it re-syncs slider
        // visibility as well.
        emailLight.setOnCheckedChangeListener(onShockChangeListener);

        // Moving any slider changes encodeShakeLevels, so it goes through the same change check as
        // the boxes.
        ShakeLayout.ShakeCallback sc = new ShakeLayout.ShakeCallback() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress) {
                onConfigChange();
            }
        };
        alarmClockShockLayout.setCallback(sc);
        lowPowerShockLayout.setCallback(sc);
        smsShockLayout.setCallback(sc);
        callShockLayout.setCallback(sc);
        spaceShockLayout.setCallback(sc);
        email_ShockLayout.setCallback(sc);

    }

    /**
     * Plain string comparison, so stored values must use the exact encoding of encodeShakeLevels
     * and encodeUserSettings, as saved after a successful sync. Different spacing or key order
     * counts as a change.
     */
    private boolean isSettingChanged() {
        return !encodeShakeLevels().equals(SettingsStore.getInstance().getShakeSetting()) ||
                !encodeUserSettings().equals(App.getInstance().getUserProfile().getSetting(2));
    }

    /**
     * Sets the system-configuration flag and optionally uploads to the server before the packet is
     * sent. Nothing is stored locally here; the 103 reply in the handler does that. With no reply,
     * the dialog's timeout closes it and the save bar stays visible.
     */
    private void checkSettings() {
        loadingDialog.show(getString(R.string.wanka_169), 30);
        SettingsStore.getInstance().setSystemConfiguration(true);
        if (App.reportUser()) {
            uploadSystemSettingInfo();
        }
        // Build data packet
        SyncPacket packet = buildSettingsPacket();
        // Sent as soon as the packet is built; the loading dialog shown above stays up until the
        // reply or the timeout.
        BleManager.getInstance().getCommandSender().sendDeviceConfig(packet);

    }

    /**
     * Ends a save attempt with the given message: the failure one when nothing changed, the saved
     * one after the band replies with 103. It dismisses the loading dialog only if it is still
     * showing, since the timeout may already have closed it.
     */
    private void endSave(int messageId) {
        ToastHelper.showSingletonToast(getString(messageId));
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        saveLayout.setVisibility(View.GONE);
    }

    /**
     * The handler tells these actions apart by comparing msg.what with each action string's
     * hashCode(), so the names here and in createHandler must match exactly. The receiver is
     * unregistered in onDestroy.
     */
    private void registerSettingReceiver() {
        receiver = new MessageBroadcastReceiver(mHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SETTING_SUCCESS");
        filter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
        filter.addAction("ACTION_INTENT_BLUECONNFAILES");
        App.registerPrivateReceiver(this, receiver, filter);
    }

    /**
     * Reads at least five levels, in the order encodeShakeLevels writes them. A sixth entry sets
     * the email level, which otherwise stays 3.
     */
    private void loadShakeSettings() {
        int emailLevel = 3;
        String data = SettingsStore.getInstance().getShakeSetting();
        Logger.printAlways("读取震动次数" + data);
        try {
            // Any JSON failure, such as too few entries or an unparsable string, jumps to the
            // catch before the first configure call. Then no slider is configured from storage.
            JSONArray ja = new JSONArray(data);
            int alarmClockLevel = ja.getInt(0);
            int lowPowerLevel = ja.getInt(1);
            int smsLevel = ja.getInt(2);
            int callLevel = ja.getInt(3);
            int stepLevel = ja.getInt(4);

            if (ja.length() > 5) {
                emailLevel = ja.getInt(5);
            }

            alarmClockShockLayout.configure(1, 20, 7, alarmClockLevel);
            lowPowerShockLayout.configure(1, 20, 1, lowPowerLevel);
            smsShockLayout.configure(1, 20, 3, smsLevel);
            callShockLayout.configure(1, 20, 5, callLevel);
            spaceShockLayout.configure(1, 20, 3, stepLevel);
            // The email slider is configured only on TCL builds, though its progress is always
            // encoded.
            if (App.isTclProduct()) {
                email_ShockLayout.configure(1, 20, 3, emailLevel);
            }
        } catch (JSONException e) {
            // ignored
        }
    }

    /**
     * Both overlays show while disconnected, and the right button, which opens device information,
     * is hidden.
     */
    private void refreshConnectState() {
        boolean connected = BluetoothManager.getInstance(1).isConnected();
        disconnectLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        shieldingLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        if (connected) {
            showRightImageButton();
        } else {
            dismissRightImageButton();
        }
    }

    /**
     * 0 means both encodings equal their stored values and the save bar is hidden. Any difference
     * in either one, 1, shows it. This is the same test as isSettingChanged.
     */
    private void onConfigChange() {
        int changed = encodeUserSettings().equals(App.getInstance().getUserProfile().getSetting(2)) &&
                encodeShakeLevels().equals(SettingsStore.getInstance().getShakeSetting()) ? 0 : 1;
        saveLayout.setVisibility(changed == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Always six entries, in the order loadShakeSettings reads them; e.g. levels 2,1,3,5,3,3 encode
     * as "[2,1,3,5,3,3]". Reordering breaks both the reload and the change check.
     */
    private String encodeShakeLevels() {
        JSONArray ja = new JSONArray();
        ja.put(alarmClockShockLayout.getProgress());
        ja.put(lowPowerShockLayout.getProgress());
        ja.put(smsShockLayout.getProgress());
        ja.put(callShockLayout.getProgress());
        ja.put(spaceShockLayout.getProgress());
        ja.put(email_ShockLayout.getProgress());
        return ja.toString();
    }

    /**
     * Setting 2 is a JSON object keyed "21" to "2c", as written by encodeUserSettings. An empty
     * value leaves every control and slider as it is. A missing key throws at that key and leaves
     * later boxes unset, but slider visibility below is still synced to whatever the boxes hold.
     */
    private void loadUserSettings() {
        String storedSettings = App.getInstance().getUserProfile().getSetting(2);
        if (!TextUtils.isEmpty(storedSettings)) {
            Log.d("liu", storedSettings.toString());
            try {
                JSONObject jo = new JSONObject(storedSettings);
                switch24(SettingUtil.str2Bool(jo.getString("21")));
                imperial(SettingUtil.str2Bool(jo.getString("22")));
                alarmClockLight.setChecked(SettingUtil.str2Bool(jo.getString("23")));
                alarmClockShock.setChecked(SettingUtil.str2Bool(jo.getString("24")));
                lowPowerLight.setChecked(SettingUtil.str2Bool(jo.getString("25")));
                lowPowerShock.setChecked(SettingUtil.str2Bool(jo.getString("26")));
                socialNetworkLight.setChecked(SettingUtil.str2Bool(jo.getString("27")));
                socialNetworkShock.setChecked(SettingUtil.str2Bool(jo.getString("28")));
                callLight.setChecked(SettingUtil.str2Bool(jo.getString("29")));
                callShock.setChecked(SettingUtil.str2Bool(jo.getString("2a")));
                emailLight.setChecked(SettingUtil.str2Bool(jo.getString("2b")));
                emailShock.setChecked(SettingUtil.str2Bool(jo.getString("2c")));
                Log.d("email", "emailShake::::" + emailShock.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            alarmClockShockLayout.setShow(alarmClockShock.isChecked());
            lowPowerShockLayout.setShow(lowPowerShock.isChecked());
            smsShockLayout.setShow(socialNetworkShock.isChecked());
            callShockLayout.setShow(callShock.isChecked());
            spaceShockLayout.setShow(true);
            email_ShockLayout.setShow(emailShock.isChecked());

        }

    }

    /**
     * Reads the group's checked id rather than timeSystem_24, so it is true only when the 24-hour
     * button is the checked one.
     */
    private boolean is24System() {
        return timeSystem.getCheckedRadioButtonId() == R.id.hour_system_24;
    }

    /**
     * Writes twelve keys, "21" to "2c", one per control, each through bool2Str. loadUserSettings
     * reads the same keys, and the stored string is compared as text, so keys and values must stay
     * in step. On a JSONException, the keys already put are still returned.
     */
    private String encodeUserSettings() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("21", SettingUtil.bool2Str(is24System()));
            jo.put("22", SettingUtil.bool2Str(unit.getCheckedRadioButtonId() == R.id.imperial_unit));
            jo.put("23", SettingUtil.bool2Str(alarmClockLight.isChecked()));
            jo.put("24", SettingUtil.bool2Str(alarmClockShock.isChecked()));
            jo.put("25", SettingUtil.bool2Str(lowPowerLight.isChecked()));
            jo.put("26", SettingUtil.bool2Str(lowPowerShock.isChecked()));
            jo.put("27", SettingUtil.bool2Str(socialNetworkLight.isChecked()));
            jo.put("28", SettingUtil.bool2Str(socialNetworkShock.isChecked()));
            jo.put("29", SettingUtil.bool2Str(callLight.isChecked()));
            jo.put("2a", SettingUtil.bool2Str(callShock.isChecked()));
            jo.put("2b", SettingUtil.bool2Str(emailLight.isChecked()));
            jo.put("2c", SettingUtil.bool2Str(emailShock.isChecked()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Pairs each event's shake and light boxes into a flag object, with false as the third
     * argument. Then it gathers the slider levels in the order call, social, alarm clock, low
     * power, email (TCL only), step. A TCL packet carries six levels plus the email flag byte as
     * extra; other builds carry five levels and no extra. This order differs from
     * encodeShakeLevels, so the two must not be mixed up.
     */
    private SyncPacket buildSettingsPacket() {
        byte hour24Flag = (byte) (is24System() ? 1 : 0);
        SyncPacket.OptionFlags callFlags = new SyncPacket.OptionFlags(
                callShock.isChecked(), callLight.isChecked(), false);
        SyncPacket.UnitFlags socialNetworkFlags = new SyncPacket.UnitFlags(
                socialNetworkShock.isChecked(), socialNetworkLight.isChecked(), false);
        SyncPacket.SwitchFlags alarmClockFlags = new SyncPacket.SwitchFlags(
                alarmClockShock.isChecked(), alarmClockLight.isChecked(), false);
        SyncPacket.ReminderFlags lowPowerFlags = new SyncPacket.ReminderFlags(
                lowPowerShock.isChecked(), lowPowerLight.isChecked(), false);
        SyncPacket.AlarmFlags emailAlarmFlag = new SyncPacket.AlarmFlags(
                emailShock.isChecked(), emailLight.isChecked(), false);

        // Each level is narrowed to a byte. Slider values up to 127 keep their value.
        SyncPacket.SingleByte callAlarmFlag = new SyncPacket.SingleByte((byte) callShockLayout.getProgress());
        SyncPacket.SingleByte socialNetAlarmFlag = new SyncPacket.SingleByte((byte) smsShockLayout.getProgress());
        SyncPacket.SingleByte alarmClockFlag = new SyncPacket.SingleByte((byte) alarmClockShockLayout.getProgress());
        SyncPacket.SingleByte lowPowerFlag = new SyncPacket.SingleByte((byte) lowPowerShockLayout.getProgress());
        SyncPacket.SingleByte stepFlag = new SyncPacket.SingleByte((byte) spaceShockLayout.getProgress());
        SyncPacket.SingleByte emailFlag = new SyncPacket.SingleByte((byte) email_ShockLayout.getProgress());

        java.util.List<SyncPacket.SingleByte> levels = new ArrayList<>();
        levels.add(callAlarmFlag);
        levels.add(socialNetAlarmFlag);
        levels.add(alarmClockFlag);
        levels.add(lowPowerFlag);
        if (App.isTclProduct()) {
            levels.add(emailFlag);
        }
        levels.add(stepFlag);


        SyncPacket packet = new SyncPacket(hour24Flag, callFlags, socialNetworkFlags, alarmClockFlags, lowPowerFlags, levels, (byte) 0);
        if (App.isTclProduct()) {
            byte emailByte = emailAlarmFlag.toBytes()[0];
            packet.setExtra(emailByte);
        }
        return packet;
    }

    /**
     * Sends type 2 with the same encoding as local storage, under the method name
     * "addUserSetting". The handler matches replies by that name's hashCode() and compares msg.obj
     * with this tag.
     */
    public void uploadSystemSettingInfo() {
        tag = App.getCurrentUserId() + DateTimeUtils.formatNow();
        new BaseActivity.HessianTask().execute(App.getCurrentUserId(), Integer.valueOf(2), encodeUserSettings(), tag, "addUserSetting");
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only arg1 103 ends a save. Other values are ignored, so the loading dialog then
                // closes only on timeout.
                if (msg.what == "ACTION_SETTING_SUCCESS".hashCode()) {
                    switch (msg.arg1) {
                        case 103:
                            // Both encodings are taken from the controls as they are when the
                            // reply arrives, not when the packet was sent.
                            SettingsStore.getInstance().setShakeSetting(encodeShakeLevels());
                            App.getInstance().getUserProfile().saveSetting(2, encodeUserSettings());
                            endSave(R.string.wanka_161);
                            break;
                    }
                } else if (msg.what == "ACTION_INTENT_BLUECONNSUCCESS".hashCode()) {
                    refreshConnectState();
                } else if (msg.what == "ACTION_INTENT_BLUECONNFAILES".hashCode()) {
                    refreshConnectState();
                } else if (msg.what == "addUserSetting".hashCode()) {
                    Logger.printAlways(getString(R.string.wanka_173), msg.obj);
                    //重复提交接口
                    if (tag.equals(msg.obj) || "0".equals(msg.obj)) {

                    } else if ("500".equals(msg.obj)) {
                    } else {

                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The save prompt appears only while the band is connected and there are unsaved changes.
        // Otherwise back behaves as usual.
        if (BluetoothManager.getInstance(1).isConnected() && saveLayout.getVisibility() == View.VISIBLE) {
            DialogUtil.createDialog(this, getString(R.string.wanka_59),
                    getString(R.string.wanka_165), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Runs the same path as tapping the save bar, including the
                                    // no-change case.
                                    WristBandConfiguration.this.onClick(saveLayout);
                                    break;

                            }
                        }
                    }, new String[]{getString(R.string.wanka_59), getString(R.string.wanka_166)}).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_layout:
                // When nothing differs from storage, no packet is sent. The save bar is hidden
                // with the no-change message.
                if (isSettingChanged()) {
                    checkSettings();
                } else {
                    endSave(R.string.wanka_174);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrist_band_configuration);
        needShowLoading = false;
        // Created before any path that can call checkSettings or endSave. On timeout it
        // closes itself and shows a toast, leaving the save bar visible.
        loadingDialog = new LoadingDialog2(this, true, getString(R.string.wanka_167), new LoadingDialog2.LoadingDialogListener() {
            @Override
            public void onCancel(LoadingDialog2 dialog) {
            }

            @Override
            public void onTimeout() {
                loadingDialog.dismiss();
                ToastHelper.showSingletonToast(getString(R.string.wanka_168));
            }
        });
        // Views are bound first, then storage fills them, connection state and the save bar are
        // set, and only then are listeners attached. Attaching listeners earlier would run change
        // checks on half-loaded controls.
        initViews();
        loadShakeSettings();
        loadUserSettings();
        refreshConnectState();
        // Sets the initial save bar state once loading is done, since no listener has fired yet.
        onConfigChange();
        initListener();
        registerSettingReceiver();
        if (App.isTclProduct()) {
            // Permission prompts run only for TCL builds, and only show while the band is
            // connected.
            checkPermissions();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // The email shake box's state on exit is kept as the email-listener flag, whether or not
        // the settings were saved.
        if (null != emailShock) {
            SettingsStore.getInstance().setNeedEmailListener(emailShock.isChecked());
        }
    }

    @Override
    protected void onRightImageBtnClick() {
        super.onRightImageBtnClick();
        Intent intent = new Intent();
        intent.setClass(this, SetDeviceInformationActivity.class);
        startActivity(intent);
    }
}
