/*
 * Lists nearby BLE scale devices found by the shared scale BluetoothManager and drives binding one
 * of them. Scans start on resume, when Bluetooth turns on, or on pull-to-refresh, and a delayed
 * task stops each one after 30 seconds. Tapping a row connects to it and shows a waiting dialog.
 * When the scale's device-info broadcast arrives, the receiver either sends a match request
 * directly, if the reported user id equals the current family id, or opens
 * VerificationCodeChengActivity. A 1002 result from that screen, or a bound-success broadcast,
 * finishes this one.
 */
package com.cymetro.mondeerscale.activity.bluetoothcheng;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.bluetooth.BleManager;
import com.cymetro.mondeerscale.bluetooth.BluetoothEventHelper;
import com.cymetro.mondeerscale.bluetooth.BluetoothManager;
import com.cymetro.mondeerscale.model.DeviceGoal;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.util.SettingsStore;
import com.cymetro.mondeerscale.view.RefreshableListView;
import com.cymetro.mondeerscale.view.WaitingDialog;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BluetoothSearchChengActivity extends BaseActivity {
    /**
     * Set in onCreate from BleManager, before any other lifecycle method uses it. Every scan,
     * connect and listener call in this screen goes through it.
     */
    private BluetoothManager deviceProxy = null;
    private DeviceAdapter adapter;
    RefreshableListView deviceListView;
    WaitingDialog loadingDialog;
    /**
     * True only between onResume and onPause. The Bluetooth-on branch of the receiver checks it,
     * so a scan is never started for a screen that is not in front.
     */
    private boolean isResumed = false;
    Handler uiHandler = new Handler();

    // 蓝牙状态监听
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        // Registered in onResume and unregistered in onPause, so it only reacts while the screen
        // is in front. Three of the four registered actions have a branch; the fourth passes
        // through with no effect.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra reads as STATE_OFF, which only logs.
                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                logStatus("蓝牙状态变化，state == " + state);
                if (state == BluetoothAdapter.STATE_TURNING_ON) {
                    logStatus("蓝牙正在打开");
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    logStatus("蓝牙正在关闭");
                    // Stopping here also removes the pending 30 s stop task.
                    setScanning(false);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    logStatus("蓝牙成功关闭");
                } else if (state == BluetoothAdapter.STATE_ON) {
                    // Runs on mHandler. The rescan clears the list first, so devices from the
                    // previous scan do not linger.
                    mHandler.post(new Runnable() {
                        public void run() {
                            logStatus("蓝牙成功打开");
                            // 并开始扫描
                            if (isResumed) {
                                adapter.clearDevices();
                                adapter.notifyDataSetChanged();
                                setScanning(true);
                            }
                        }
                    });

                }
            } else if (action
                    .equals("ACTION_GATT_CHENG_DEV_INFO")) {
                // Once device info arrives, this screen no longer needs scan or connection
                // callbacks. The waiting dialog opened by startConnect is closed here before
                // branching.
                deviceProxy.removeListener(deviceListener);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                String userid = intent.getStringExtra("user_id");
                // No user id, or one that differs from the current family id as a string, needs
                // the verification code. For example, with family id 42, a user_id of "42" skips
                // it, while "17" or a missing extra opens the code screen.
                if (userid == null || !userid.equals(FamilyStore.getCurrentFamily().getFamilyId().toString())) {
                    // 跳转到验证码界面
                    Intent newIntent = new Intent(BluetoothSearchChengActivity.this, VerificationCodeChengActivity.class);
                    // Request code 0. onActivityResult ignores the code and finishes on result
                    // 1002, which the verification screen sets after a successful bind.
                    startActivityForResult(newIntent, 0);
                } else {
                    // These are the values for a known member. With no current member, or a
                    // visitor, they become 0 and 1, the same pair the verification screen sends
                    // for visitors.
                    int sex = 2;
                    int verify = 0;

                    if (MemberStore.getCurrent() == null || MemberStore.getCurrent().isVisitor()) {
                        sex = 0;
                        verify = 1;
                    }
                    BleManager.getInstance().getCommandSender().sendMatchRequest(new DeviceGoal(sex, verify, String.valueOf(FamilyStore.getCurrentFamily().getFamilyId()), "0"));
                }
            } else if (action.equals("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS")) {
                // 校检验证码成功
                BluetoothDevice device = BluetoothManager.getInstance(3).getDevice();
                // The address is saved only when the manager still holds a device; the screen
                // finishes either way.
                if (device != null) {
                    /**
                     * 绑定成功，保存发送数据的地址
                     */
                    SettingsStore.getInstance().setBluetoothAddress(3,
                            device.getAddress());
                }
                finish();
            }

        }

    };

    /**
     * Only onDeviceFound and onConnectionFailed act; the other callbacks are empty. The listener
     * is added in onCreate and onResume, and removed on back, on device info and in onDestroy.
     */
    private BluetoothManager.BleDeviceListener deviceListener = new BluetoothManager.BleDeviceListener() {

        @Override
        public void onDeviceFound(BluetoothManager manager, BluetoothDevice device) {
            // addDevice drops repeats, but the list is redrawn either way.
            adapter.addDevice(device);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDisconnected(BluetoothManager manager) {
        }

        @Override
        public void onServicesDiscovered(BluetoothManager manager) {

        }

        @Override
        public void onConnectionFailed(BluetoothManager manager) {
            // Closes the waiting dialog shown by startConnect, so the user can pick another
            // device.
            dismissLoadingDialog();
        }

        @Override
        public void onDataReceived(BluetoothManager manager, byte[] results) {
        }

        @Override
        public void onScanStateChanged(BluetoothManager manager, boolean ok) {
        }

        @Override
        public void onConnected(BluetoothManager manager) {
        }
    };

    /**
     * Does nothing when Bluetooth is already on. onActivityResult reacts only to result 1002, so a
     * successful enable is picked up through the STATE_ON broadcast, which restarts the scan.
     */
    private void requestEnableBluetooth() {
        if (!deviceProxy.isBleEnabled()) {
            logStatus("当前蓝牙未打开，请求打开蓝牙");
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * Posted by setScanning to end a scan 30 s after its latest start.
     */
    private Runnable stopScanTask = new Runnable() {

        @Override
        public void run() {
            deviceProxy.stopScan();
        }
    };

    private void logStatus(String msg) {
        Log.d("BluetoothSearchChengActivity", msg);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Starting removes any pending stop task and posts a new one, so repeated starts extend the
     * window. For example, a start at t=0 followed by another at t=10 s stops the scan at t=40 s.
     * Stopping also removes the pending task, because the scan is already ended.
     */
    private void setScanning(boolean enable) {
        synchronized (BluetoothSearchChengActivity.this) {
            if (enable) {
                // 开始扫描，30s后停止
                deviceProxy.startScan();
                mHandler.removeCallbacks(stopScanTask);
                mHandler.postDelayed(stopScanTask, 30000);
            } else {
                // 停止扫描
                mHandler.removeCallbacks(stopScanTask);
                deviceProxy.stopScan();
            }
        }
    }

    private void initListView() {

        deviceListView = (RefreshableListView) findViewById(R.id.lv_bluetooth_device_list);
        deviceListView
                .setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
                    @Override
                    public void onRefresh(RefreshableListView view) {
                        // 刷新列表
                        logStatus("开始刷新");
                        // With Bluetooth on, a refresh fully stops the device proxy, empties the
                        // list and starts a fresh 30 s scan. The pull indicator closes after a
                        // fixed 1 s, whatever the scan finds.
                        if (deviceProxy.isBleEnabled()) {
                            deviceProxy.stop();
                            adapter.clearDevices();
                            adapter.notifyDataSetChanged();
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // 完成刷新
                                    deviceListView.onRefreshComplete();
                                }
                            }, 1000);
                            setScanning(true);
                        } else {
                            Log.d("liu", "deviceProxy.isBleEnabled()==false");
                            // With Bluetooth off, the indicator closes at once and the user is
                            // asked to enable Bluetooth. The scan then starts from the STATE_ON
                            // broadcast if the screen is resumed.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 完成刷新
                                    deviceListView.onRefreshComplete();
                                }
                            });
                            requestEnableBluetooth();
                        }

                    }
                });

    }

    // 设备列表
    private class DeviceAdapter extends BaseAdapter {
        /**
         * Devices are kept in discovery order. Every access is synchronized on the adapter, so
         * additions from the listener and reads by the list view do not interleave.
         */
        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        public DeviceAdapter() {
            super();
            devices = new ArrayList<BluetoothDevice>();
            inflater = BluetoothSearchChengActivity.this.getLayoutInflater();
        }

        public synchronized BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        public synchronized void clearDevices() {
            devices.clear();
        }

        /**
         * Uses BluetoothDevice.equals, which compares addresses, so a device seen in several scan
         * results is listed once. Returns whether the device was new.
         */
        public synchronized boolean addDevice(BluetoothDevice device) {
            boolean added = false;
            if (!devices.contains(device)) {
                devices.add(device);
                added = true;
            }
            return added;
        }

        @Override
        public synchronized int getCount() {
            return devices.size();
        }

        @Override
        public synchronized Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public synchronized long getItemId(int i) {
            // The position doubles as the id, so ids shift after clearDevices.
            return i;
        }

        @Override
        public synchronized View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled. The ViewHolder kept in the tag avoids
            // repeated findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.addressText = (TextView) view
                        .findViewById(R.id.device_address);
                viewHolder.nameText = (TextView) view
                        .findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(i);
            String deviceName = device.getName();
            // A device with no name, or an empty one, shows the fixed label instead.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.nameText.setText(deviceName);
            else
                viewHolder.nameText.setText("Unknown device");
            viewHolder.addressText.setText(device.getAddress());

            return view;
        }
    }

    BluetoothEventHelper.ConnectionListener connectionListener = new BluetoothEventHelper.ConnectionListener() {
    };

    public void startConnect(final BluetoothDevice device) {
        // A null device is ignored. Scanning stops and any previous connection is dropped before
        // connecting. The waiting dialog stays up until device info arrives or the connection
        // fails.
        if (device != null) {
            setScanning(false);
            deviceProxy.disconnect();

            deviceProxy.connect(device.getAddress());
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ming", "requestCode = " + requestCode + " resultCode = "
                + resultCode);
        // Only 1002, set by VerificationCodeChengActivity after a successful bind, closes this
        // screen. A cancelled verification or the Bluetooth-enable result leaves it open.
        if (resultCode == 1002) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("liu", "onBackPressed");

        // Listener removal, scan stop and a full proxy stop all happen before super, so no later
        // scan result reaches a finishing screen.
        deviceProxy.removeListener(deviceListener);

        setScanning(false);
        deviceProxy.stop();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth_search_cheng);
        setTitle(getString(R.string.banding_xiaojiaoya));
        initListView();

        // mHandler must exist before any scan starts, because setScanning and the receiver post to
        // it.
        mHandler = new Handler();
        deviceProxy = BleManager.getInstance().getScaleDevice();
        // If the scale device is not set up yet, initScale creates it with this activity as
        // context, and it is fetched again.
        if (deviceProxy == null) {
            BleManager.getInstance().initScale(this, null);
            deviceProxy = BleManager.getInstance().getScaleDevice();
        }

        // On API 23 and above, location permission is requested at runtime when fine location is
        // not granted. The code compares against 0, which is PackageManager.PERMISSION_GRANTED,
        // and does not wait for the answer.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != 0
                && Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
            permissions[1] = Manifest.permission.ACCESS_FINE_LOCATION;

            requestPermissions(permissions, 32);
        }

        // The listener is added before the BLE check, so it is added even when the screen then
        // finishes; onDestroy removes it.
        deviceProxy.addListener(deviceListener);
        // 检查设备是否支持蓝牙4.0
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            logStatus("系统不支持蓝牙4.0");
            Toast.makeText(this, R.string.BluetoothSearchActivity_bleIsNotSupported,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The dialog and adapter are created only on devices that support BLE.
            loadingDialog = new WaitingDialog(this);
            adapter = new DeviceAdapter();

            // 打开蓝牙
            if (!deviceProxy.isBleEnabled()) {
                requestEnableBluetooth();
            }

            deviceListView.setAdapter(adapter);
            deviceListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView,
                                                View view, int i, long l) {
                            // A tap while Bluetooth is off shows a message instead of connecting.
                            if (deviceProxy.isBleEnabled()) {
                                final BluetoothDevice device = adapter.getDevice(i);
                                startConnect(device);
                            } else {
                                Toast.makeText(BluetoothSearchChengActivity.this,
                                        getString(R.string.wanka_266),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    static class ViewHolder {
        TextView nameText;
        TextView addressText;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        deviceProxy.removeListener(deviceListener);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        setScanning(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so a STATE_ON runnable that is already posted will not start a scan after
        // the screen leaves.
        isResumed = false;

        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothFilter
                .addAction("ACTION_GATT_CHENG_DEV_INFO");
        bluetoothFilter
                .addAction("ACTION_CHENG_INTENT_BLUECONNSUCCESS");
        bluetoothFilter
                .addAction("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS");
        App.registerPrivateReceiver(this, bluetoothReceiver, bluetoothFilter);

        deviceProxy.addListener(deviceListener);
        // A scan then starts only when no connection is up and Bluetooth is on. Coming back to
        // this screen while a scale is connected leaves the list as it is.
        isResumed = true;

        // 蓝牙未连接，开始搜索
        if (!deviceProxy.isConnected() && deviceProxy.isBleEnabled()) {
            Log.d("liu", deviceProxy.getConnectionState() + "=lianjiezhuangt");
            adapter.clearDevices();
            adapter.notifyDataSetChanged();
            setScanning(true);
        }
    }

}
