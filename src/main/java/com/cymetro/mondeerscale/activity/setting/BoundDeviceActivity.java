/*
 * Lists the user's bound devices and lets each row be bound or unbound. Each onResume rebuilds the
 * shared devices list in place and hands it to the adapter. In wristband mode, with Bluetooth
 * instance 1 active, it also checks notification access and may prompt for it. Tapping a row with
 * an empty address checks that instance 1 is available, resets the matching Bluetooth instance and
 * opens a search screen. Tapping a row with an address asks for confirmation; on the negative
 * button it clears the address from the profile, SettingsStore and the device entity list, resets
 * the Bluetooth instance and saves the profile. The rows are the same BoundDevice objects the
 * handlers change, so setting an address to "" and calling setDevices redraws that row as unbound.
 */
package com.cymetro.mondeerscale.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.adapter.DeviceAdapter;
import com.cymetro.mondeerscale.activity.bluetoothcheng.BluetoothSearchChengActivity;
import com.cymetro.mondeerscale.activity.devsport.BluetoothSearchActivity;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.common.SocialAppAccessibilityService;
import com.cymetro.mondeerscale.common.SocialNotificationListenerService;
import com.cymetro.mondeerscale.model.BoundDevice;
import com.cymetro.mondeerscale.model.DeviceInfo;
import com.cymetro.mondeerscale.model.UpdateEntity;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.util.DialogUtil;
import com.cymetro.mondeerscale.util.ServiceUtil;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class BoundDeviceActivity extends BaseActivity {

    ListView listView;
    DeviceAdapter adapter;

    /**
     * Shared with the adapter created in onCreate; refreshDevices clears and refills this same
     * list rather than replacing it.
     */
    List<BoundDevice> devices = new ArrayList<>();

    /**
     * Removes the scale binding: it clears the profile's address and the slot-3 address, drops a
     * "SCALE" entry from the device entities and resets Bluetooth instance 3. The loop keeps the
     * last matching entry, so with two SCALE entries only the later one is removed; with none,
     * deviceInfo stays null and null is what gets passed to remove. It does not save the profile;
     * the caller in this activity calls UserInfoDao.updateUser afterwards.
     */
    public static void unbindScale() {
        App.getInstance().getUserProfile().setBlueAddress("");
        SettingsStore.getInstance().setBluetoothAddress(3, "");
        DeviceInfo deviceInfo = null;
        for (DeviceInfo devInfo : App.getInstance().getSettings().getDevEntities()) {
            if ("SCALE".equals(devInfo.getType())) {
                deviceInfo = devInfo;
            }
        }
        App.getInstance().getSettings().getDevEntities().remove(deviceInfo);
        BluetoothManager.getInstance(3).reset();
    }

    /**
     * Opens the system screen for notification access; here it is always called with this activity
     * as the context.
     */
    public static void openNotificationListenerSettings(Context context) {
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    /**
     * Produces at most one row: a type-2 device carrying the slot-3 address. It is added only when
     * both App.reportUser() and App.isFeatureEnabled() are true; otherwise the list stays empty.
     */
    private void refreshDevices() {
        devices.clear();
        if (App.reportUser() && App.isFeatureEnabled()) {
            devices.add(new BoundDevice(2,
                    SettingsStore.getInstance().getBluetoothAddress(3)));
        }
    }

    //进入界面自动设置notificationType
    private void updateBindingState() {
        // Worked cases: on JELLY_BEAN_MR2 or newer with the listener service not running, the type
        // becomes -1. If the listener is enabled in settings, the first dialog check fails and,
        // since -1 != 2, the accessibility dialog is tried instead. On older releases the type is
        // 2 and neither dialog appears.
        if (App.isJellyBeanMr2OrNewer() && !ServiceUtil.isServiceRunning(
                App.getInstance(), SocialNotificationListenerService.class.getName())) {
            SettingsStore.getInstance().setNotificationType(-1);
        } else {
            SettingsStore.getInstance().setNotificationType(2);
        }
        if (App.isJellyBeanMr2OrNewer() && !ServiceUtil.isNotificationListenerEnabled()) {
            showNotifyListenerDialog();
        } else if (SettingsStore.getInstance().getNotificationType() != 2) {
            showAccessibilityDialog();
        }
    }

    /**
     * Shows only while instance 1 is active and the accessibility service is not enabled; the
     * negative button closes this screen and the positive one opens the system accessibility
     * settings.
     */
    private synchronized void showAccessibilityDialog() {
        if (BluetoothManager.getInstance(1).isActive()
                && !SocialAppAccessibilityService.isAccessibilityServiceEnabled(this)) {
            DialogUtil.createDialog(this, getString(R.string.wanka_131), getString(R.string.open_accessibility), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                            break;
                        default:
                            break;
                    }
                }
            }, new String[]{getString(R.string.wanka_16), getString(R.string.wanka_70)}).show();
        }
    }

    private synchronized void showNotifyListenerDialog() {
        // Prompts only while instance 1 is active; otherwise nothing is shown and the notification
        // type keeps the value updateBindingState gave it.
        if (BluetoothManager.getInstance(1).isActive()) {
            DialogUtil.createDialog(BoundDeviceActivity.this, getString(R.string.wanka_131), getString(R.string.to_open_notifyListener), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            BoundDeviceActivity.openNotificationListenerSettings(BoundDeviceActivity.this);
                            // The type is set to 2 as soon as the settings screen is launched,
                            // whether or not the user then grants access; the next onResume in
                            // wristband mode recomputes it through updateBindingState.
                            SettingsStore.getInstance().setNotificationType(2);
                            break;
                        default:
                            break;
                    }
                }
            }, new String[]{getString(R.string.wanka_16), getString(R.string.wanka_70)}).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_device);
        setTitle(getString(R.string.shebeibangding));

        listView = (ListView) findViewById(R.id.listview);
        // The adapter wraps the devices field itself, so later in-place changes to that list and
        // its rows reach it.
        adapter = new DeviceAdapter(this, devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Final so the dialog callbacks below can clear the address on this same row
                // object.
                final BoundDevice device = devices.get(position);
                if (TextUtils.isEmpty(device.getAddress()))// 未绑定
                {
                    // Availability is checked on instance 1 for every row type, including the one
                    // that goes on to reset instance 3.
                    if (!BluetoothManager.getInstance(1).isAvailable()) {
                        Toast.makeText(BoundDeviceActivity.this,
                                getString(R.string.wanka_266), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Type 1 resets instance 1 and opens BluetoothSearchActivity; any other type,
                    // such as the type-2 row built by refreshDevices, resets instance 3 and opens
                    // BluetoothSearchChengActivity.
                    if (device.getType() == 1) {
                        BluetoothManager.getInstance(1).reset();
                        Intent intent = new Intent(BoundDeviceActivity.this,
                                BluetoothSearchActivity.class);
                        startActivity(intent);
                    } else {
                        BluetoothManager.getInstance(3).reset();
                        Intent intent = new Intent(BoundDeviceActivity.this,
                                BluetoothSearchChengActivity.class);
                        startActivity(intent);
                    }

                } else // 已绑定
                {

                    if (device.getType() == 1) {
                        DialogUtil.createDialog(BoundDeviceActivity.this,
                                getString(R.string.wanka_131),
                                getString(R.string.wanka_309),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        switch (which) {
                                            // Unbinding runs only on the negative button; every
                                            // other button falls to default and changes nothing.
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Log.d("rd96", "解绑时 升级信息列表长度1111：：："
                                                        + App.getInstance().getSettings().getUpDateEntities().size());
                                                List<UpdateEntity> updateEntityList = App.getInstance()
                                                        .getSettings().getUpDateEntities();
                                                // Walks backwards so that removing an entry does not
                                                // shift the ones still to be visited; entries with
                                                // platform 4 or 5 are dropped.
                                                for (int i = updateEntityList.size() - 1; i >= 0; i--) {
                                                    Log.d("rd96", "升级信息：：："
                                                            + updateEntityList.get(i).toString());
                                                    UpdateEntity updateEntity = updateEntityList.get(i);
                                                    if (updateEntity.getPlatform() == 4
                                                            || updateEntity.getPlatform() == 5) {
                                                        updateEntityList.remove(updateEntity);
                                                    }
                                                }
                                                Log.d("rd96", "解绑时 升级信息列表长度222：：："
                                                        + App.getInstance().getSettings().getUpDateEntities().size());
                                                App.getInstance().getUserProfile()
                                                        .setBlueAddress("");
                                                device.setAddress("");
                                                SettingsStore.getInstance()
                                                        .setBluetoothAddress(1, "");
                                                // Like unbindScale, this keeps the last SCALE entry
                                                // found. It then clears the whole entity list and
                                                // re-adds just that entry, so every non-scale entry
                                                // is removed and at most one SCALE entry survives.
                                                DeviceInfo deviceInfo = null;
                                                for (DeviceInfo devInfo : App
                                                        .getInstance()
                                                        .getSettings().getDevEntities()) {
                                                    if ("SCALE".equals(devInfo
                                                            .getType())) {
                                                        deviceInfo = devInfo;
                                                    }
                                                }
                                                App.getInstance().getSettings()
                                                        .getDevEntities().clear();
                                                if (deviceInfo != null) {// 保留体脂秤的绑定信息
                                                    App.getInstance().getSettings()
                                                            .addDevEntity(deviceInfo);
                                                }
                                                // Reset after the stored addresses are cleared; the
                                                // profile, now with its empty address, is saved
                                                // next.
                                                BluetoothManager.getInstance(1).reset();
                                                UserInfoDao.updateUser(App.getInstance()
                                                        .getUserProfile());
                                                // The row object was changed in place above, so
                                                // passing the same list redraws it as unbound.
                                                adapter.setDevices(devices);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }, new String[]{getString(R.string.wanka_70),
                                getString(R.string.wanka_16)}).show();

                    } else {

                        DialogUtil
                                .createDialog(BoundDeviceActivity.this,

                                        getString(R.string.wanka_131),
                                        getString(R.string.wanka_340),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // unbindScale neither saves the profile nor touches
                                                        // the row, so both are done here after it.
                                                        unbindScale();
                                                        UserInfoDao.updateUser(App.getInstance()
                                                                .getUserProfile());
                                                        device.setAddress("");
                                                        adapter.setDevices(devices);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }, new String[]{getString(R.string.wanka_70), getString(R.string.wanka_16)})
                                .show();
                    }
                }
                // Runs on every tap, right after the dialog is shown and before any button is
                // pressed. The unbind callbacks save the profile again after clearing the address.
                UserInfoDao.updateUser(App.getInstance()
                        .getUserProfile());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume, so a slot-3 address stored while this screen was hidden shows up
        // on return.
        refreshDevices();
        adapter.setDevices(devices);
        // 手环模式下，检测辅助功能
        if (App.isWristbandEnabled() && BluetoothManager.getInstance(1).isActive()) {
            updateBindingState();
        }
    }

}
