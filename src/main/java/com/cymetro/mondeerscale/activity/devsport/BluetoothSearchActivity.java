/*
 * Lets the user scan for nearby BLE devices through the shared wristband BluetoothManager, list
 * them and connect to one. Scans start from onCreate, onResume, a pull-to-refresh or the adapter
 * turning on, and every start goes through setScanning, which schedules an automatic stop 30
 * seconds later. Found devices flow from controllerListener.onDeviceFound into DeviceListAdapter,
 * and tapping a row calls connectDevice. onConnected then either finishes with a result after a
 * delay or opens VerificationCodeActivity, depending on the CONNECT_TYPE extra. The listener is
 * added in onCreate and onResume and removed on connect, back press and destroy.
 */
package com.cymetro.mondeerscale.activity.devsport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import com.cymetro.mondeerscale.view.RefreshableListView;
import com.cymetro.mondeerscale.view.WaitingDialog;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BluetoothSearchActivity extends BaseActivity {

    /**
     * Assigned in onCreate from BleManager. All scanning, connecting and listener registration on
     * this screen go through this one controller.
     */
    private BluetoothManager controller = null;
    private DeviceListAdapter adapter;
    /**
     * True between onResume and onPause. stateReceiver checks it so that the adapter turning on
     * only starts a rescan while this screen is in the foreground.
     */
    private boolean isResumed = false;
    /**
     * Read from the CONNECT_TYPE extra. A value of 1 selects the delayed finish-with-result path
     * in onConnected; any other value opens the verification screen.
     */
    private int connectType = 0;
    
    RefreshableListView deviceListView;
    WaitingDialog loadingDialog;

    /**
     * Does nothing when Bluetooth is already on. The request uses code 1, and its result reaches
     * onActivityResult, which only acts on resultCode 1002.
     */
    private void requestEnableBluetooth() {
        if (!controller.isEnabled()) {
            logStatus("当前蓝牙未打开，请求打开蓝牙");
            // Ensures Bluetooth is enabled on the device. If Bluetooth is not
            // currently enabled,
            // fire an intent to display a dialog asking the user to grant
            // permission to enable it.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    private void logStatus(String info) {
        Log.d("BluetoothSearchActivity", info);
    }

    /**
     * Removing the pending stop before posting a new one keeps a single stop task queued, so each
     * start extends the window. For example, a refresh at 20 s moves the stop from 30 s to 50 s
     * after the first scan began.
     */
    private synchronized void setScanning(boolean isScan) {
        if (isScan) {
            controller.startScan();
            mHandler.removeCallbacks(stopScanTask);
            mHandler.postDelayed(stopScanTask, 30000);
        } else {
            mHandler.removeCallbacks(stopScanTask);
            controller.stopScan();
        }
    }
    
    private void initListView() {
        deviceListView = (RefreshableListView) findViewById(R.id.lv_bluetooth_device_list);
        // The listener only runs on a user pull, and by then onCreate has assigned mHandler, which
        // it uses.
        deviceListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView view) {
                logStatus("开始刷新" );
                
                // With Bluetooth off, the refresh indicator is closed at once and the user is
                // asked to enable it. The scan then starts from stateReceiver when STATE_ON
                // arrives and the screen is resumed.
                if(!controller.isEnabled()){
                    mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            deviceListView.onRefreshComplete();
                        }
                    });
                    
                    requestEnableBluetooth();
                }else{

                    // Resetting the controller and emptying the list before scanning means only
                    // devices seen by the new scan are shown. The indicator closes after 1 second
                    // while the scan itself runs for up to 30 seconds.
                    controller.reset();
                    adapter.clearDevices();
                    adapter.notifyDataSetChanged();
                    
                    mHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            deviceListView.onRefreshComplete();
                        }
                    }, 1000);
                    
                    setScanning(true);
                }
                
            }
        });
    }
    
    /**
     * A null device is ignored. Scanning stops first, any existing link is dropped, and the
     * connection is made by MAC address. The waiting dialog stays up until onConnected dismisses
     * it on the non-type-1 path, or until onDestroy.
     */
    public void connectDevice(BluetoothDevice device){
        if (device != null) {                
            // 选中连接刚停止搜索设备
            setScanning(false);
            controller.disconnect();
            controller.connect(device.getAddress());
            
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ming", "requestCode = " + requestCode + " resultCode = " + resultCode);
        // A result code of 1002 from any activity started for a result here closes this screen as
        // well.
        if (resultCode == 1002) {
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Detaches and resets before leaving, so the controller keeps no listener into this
        // activity and is not left scanning.
        controller.removeListener(controllerListener);
        setScanning(false);
        controller.reset();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_search);
        setTitle(getString(R.string.wanka_265));

        initListView();
        
        //连接方式(为验证码业务使用)
        connectType = getIntent().getIntExtra("CONNECT_TYPE", 0);
        
        mHandler = new Handler();
        // The listener is added before the BLE feature check, so it is registered even when the
        // screen finishes at once; onDestroy removes it.
        controller = BleManager.getInstance().getWristbandDevice();
        controller.addListener(controllerListener);
        
        // 判断系统是否支持蓝牙4.0
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            logStatus("系统不支持蓝牙4.0");
            Toast.makeText(this, R.string.BluetoothSearchActivity_bleIsNotSupported, Toast.LENGTH_SHORT).show();
            // Finishing here leaves adapter and loadingDialog null, and onDestroy uses that to
            // skip teardown of what was never created.
            finish();
        } else {
            // 初始化变量
            loadingDialog = new WaitingDialog(this);
            adapter = new DeviceListAdapter();

            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(stateReceiver, stateFilter);
            if (!controller.isEnabled()) {
                requestEnableBluetooth();
            }

            deviceListView.setAdapter(adapter);
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // A tap while Bluetooth is off shows a toast instead of connecting.
                    if (controller.isEnabled()) {
                        BluetoothDevice device = adapter.getDevice(position);
                        connectDevice(device);
                    } else {
                        Toast.makeText(BluetoothSearchActivity.this,
                                getString(R.string.wanka_266), Toast.LENGTH_SHORT).show();
                    }
                }

            });
            

            if (controller.isEnabled()) {
                logStatus("蓝牙打开，直接开始搜索");
                // A scan starts only when no device is already connected.
                if(!controller.isConnected() && controller.isEnabled()){
                    setScanning(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is only registered when BLE is supported
        if (adapter != null) {
            unregisterReceiver(stateReceiver);
        }
        controller.removeListener(controllerListener);
        // loadingDialog is null when onCreate finished early on a device without BLE.
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        setScanning(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onConnected removes the listener, so adding it here restores device updates when the
        // user returns, for example from VerificationCodeActivity.
        controller.addListener(controllerListener);
        isResumed = true;
        if(!controller.isConnected() && controller.isEnabled()){
            adapter.clearDevices();
            adapter.notifyDataSetChanged();
            setScanning(true);
        }
    }

    /**
     * Posted by setScanning 30 seconds after a start. It calls the controller directly rather than
     * going through setScanning.
     */
    private Runnable stopScanTask = new Runnable() {
        public void run() {
            controller.stopScan();
        }
    };

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // A missing extra counts as STATE_OFF, which only logs.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                logStatus("蓝牙状态变化，state == "+state);
                if(state ==BluetoothAdapter.STATE_TURNING_ON){
                    logStatus("蓝牙正在打开");
                }else if(state == BluetoothAdapter.STATE_TURNING_OFF){
                    logStatus("蓝牙正在关闭");
                    // Scanning is stopped while the adapter is shutting down, before it reaches
                    // STATE_OFF.
                    setScanning(false);
                } else if(state == BluetoothAdapter.STATE_OFF){
                    logStatus("蓝牙成功关闭");
                } else if(state == BluetoothAdapter.STATE_ON){
                    // The rescan runs through mHandler and only when the screen is resumed. The
                    // list is cleared first so that devices from before the adapter went off do
                    // not remain.
                    mHandler.post(new Runnable(){

                        @Override
                        public void run() {
                            logStatus("蓝牙成功打开");
                            
                            if(isResumed){
                                adapter.clearDevices();
                                adapter.notifyDataSetChanged();
                                setScanning(true);
                            }
                        }
                        
                    });
                }
            }
        }
    };

    private BluetoothManager.BleDeviceListener controllerListener = new BluetoothManager.BleDeviceListener() {

        @Override
        public void onScanStarted(BluetoothManager controller) {

        }

        @Override
        public void onDeviceFound(BluetoothManager controller, BluetoothDevice device) {
            final BluetoothDevice bleDevice = device;

            // On that product build, devices without a name, or whose name does not contain the
            // marker text (compared case-insensitively), are never listed.
            if (App.isTclProduct()) {
                String name = bleDevice.getName();
                if(name == null)
                    return;
                if(!name.toUpperCase().contains("TCL".toUpperCase()))
                    return;
            }
            adapter.addDevice(bleDevice);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScanStateChanged(BluetoothManager controller, boolean isScanning) {

        }

        @Override
        public void onDataReceived(BluetoothManager controller, byte[] data) {

        }

        @Override
        public void onDisconnected(BluetoothManager controller) {

        }

        @Override
        public void onConnecting(BluetoothManager controller) {

        }

        @Override
        public void onConnected(BluetoothManager controller) {
            // The listener removes itself first, so later scan results stop updating the list
            // until onResume adds it again.
            controller.removeListener(this);
            if(connectType == 1){
                // Type 1 waits 8000 ms on uiHandler, then turns search on for manager 1 and
                // returns result code 4098 to the caller.
                uiHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        BluetoothManager controller = BluetoothManager.getManager(1);
                        controller.setSearchEnabled(true);
                        setResult(4098);
                        finish();
                        
                    }
                }, 8000);
                
            }else{
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                
                // Started with request code 0. If it returns result code 1002, onActivityResult
                // closes this screen too.
                Intent info = new Intent(BluetoothSearchActivity.this, VerificationCodeActivity.class);
                startActivityForResult(info, 0);
            }
            
        }
    };

    /**
     * Holds the discovered devices in discovery order behind synchronized methods. Item ids are
     * simply row positions.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        public DeviceListAdapter() {
            super();
            devices = new ArrayList<BluetoothDevice>();
            inflater = BluetoothSearchActivity.this.getLayoutInflater();
        }

        public synchronized BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        public synchronized void clearDevices() {
            devices.clear();
        }

        /**
         * A device already in the list, by equals, is not added again. The return value tells
         * whether the list grew.
         */
        public synchronized boolean addDevice(BluetoothDevice device) {
            boolean success = false;
            if (!devices.contains(device)) {
                devices.add(device);
                success = true;
            }
            return success;
        }

        @Override
        public synchronized int getCount() {
            return devices.size();
        }

        @Override
        public synchronized Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public synchronized long getItemId(int position) {
            return position;
        }

        /**
         * Row views are recycled with a DeviceViewHolder stored in the view tag. A null or empty
         * device name is shown as "Unknown device".
         */
        @Override
        public synchronized View getView(int i, View view, ViewGroup viewgroup) {
            DeviceViewHolder viewHolder;

            // General ListView optimization code.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_device, null);
                viewHolder = new DeviceViewHolder();
                viewHolder.addressView = (TextView) view.findViewById(R.id.device_address);
                viewHolder.nameView = (TextView) view.findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(i);
            final String deviceName = device.getName();
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.nameView.setText(deviceName);
            else
                viewHolder.nameView.setText("Unknown device");
            viewHolder.addressView.setText(device.getAddress());

            return view;
        }

    }

    static class DeviceViewHolder {
        TextView nameView;
        TextView addressView;
    }

    /**
     * Created when the activity is constructed. It is used only for the delayed finish after a
     * type-1 connection.
     */
    Handler uiHandler = new Handler();
    
    private BluetoothEventHelper.ConnectionListener connectionListener = new BluetoothEventHelper.ConnectionListener() {
    };

}
