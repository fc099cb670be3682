/*
 * Drives one Bluetooth LE link from an Android phone: initialize fetches the system
 * BluetoothManager and adapter, startScan and stopScan run a legacy LE scan whose hits go to the
 * BleCallback, and connect opens a GATT connection served by gattCallback. When the link comes up,
 * the manager waits 200 ms and asks for services; fetchServices collects the discovery result and
 * forwards it. Incoming values, whether read or notified, pass through handleCharacteristic, which
 * timestamps them and hands the bytes on. initialize must run before connect or scanning, and the
 * gatt, device and service fields are shared by every callback.
 */
package com.cymetro.mondeerscale.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.util.DataFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙与手机连接的管理类
 */
@SuppressLint("NewApi")
public class BleManager2 {
	/**
	 * Shared no-op listener that the constructor substitutes when it gets null, so every callback
	 * call can skip a null check.
	 */
	private static final BleCallback defaultCallback = new BleCallback.BleCallbackAdapter();
	private BleCallback callback = null;

	/** 已经扫完描了的设备 */
	private List<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
	/** 表示当前是否在扫描 */
	private boolean scanning = false;
	
	/** 接口的实现，包括发现新的蓝牙设备,在开始扫描时，接口会被重复调用 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// Locks against startScan and stopScan clearing the list concurrently; the result is
			// forwarded only when the device is not already in scannedDevices, and any listener
			// exception is logged rather than reaching the scanner.
			synchronized (scannedDevices) {
				// 判断是否已经搜索到了该设备
				try {
					log("----onLeScan----");
					if ( !scannedDevices.contains(device) ) {
						callback.onScanResult(device, rssi, scanRecord);
					}
				} catch (Exception e) {
					log("----onLeScan----异常");
					e.printStackTrace();
				}
			}
		}
	};
	
	// Gatt服务的回调，接受并且处理事件
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// A notification first reaches the listener as onCharacteristicRead with the bytes and
			// time, then as onCharacteristicChanged.
			handleCharacteristic(characteristic);
			callback.onCharacteristicChanged(BleManager2.this.gatt, device, service, characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handleCharacteristic(characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			String title = "Device: " + gatt.getDevice().getName()
					+ " Service: " + " Characteristic: ";
			// Both outcomes report BleManager2's stored gatt and service, not the gatt argument;
			// only the failure text adds the status code.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				callback.onCharacteristicWritten(BleManager2.this.gatt, device,
						BleManager2.this.service, characteristic, title);
			} else {
				callback.onCharacteristicWriteFailed(BleManager2.this.gatt,
						device, BleManager2.this.service, characteristic, title
								+ " STATUS = " + status);
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Ignores events from any other BluetoothGatt, such as one that connect closed while
			// switching address, so stale callbacks cannot change connected.
			if (gatt != BleManager2.this.gatt) {
				log("onConnectionStateChange --- gatt != mBluetoothGatt");
				return;
			}
			
			try {
				log("onConnectionStateChange----1");
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					log("onConnectionStateChange----2");
					connected = true;
					callback.onConnected(BleManager2.this.gatt, device);
					log("onConnectionStateChange----3");

					// Blocks the callback thread for 200 ms after reporting the connection and
					// before discoverServices; an interrupt only prints its trace, and discovery
					// still proceeds.
					try {
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					log("连接成功，开始发现服务");
					discoverServices();
					log("onConnectionStateChange----4");
					
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					log("onConnectionStateChange----5");
					connected = false;
					callback.onDisconnected(BleManager2.this.gatt, device);
				}
			} catch (Exception e) {
				log("onConnectionStateChange----6");
				e.printStackTrace();
			}
			
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				callback.onRssiRead(BleManager2.this.gatt, device, rssi);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Only a successful discovery refreshes services and notifies the listener; a failure
			// produces no callback.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				fetchServices();
			}
		}
		
	};
	
	private Context context = null;
	private boolean connected = false;
	private String address = "";
	/** 蓝牙管理器 */
	private BluetoothManager bluetoothManager = null;
	/** 蓝牙适配器 */
	private BluetoothAdapter adapter = null;
	/** 远程设备 */
	private BluetoothDevice device = null;
	/** 远程服务 */
	private BluetoothGatt gatt = null;
	/** 远程Gatt服务 */
	private BluetoothGattService service = null;
	/** 远程Gatt服务列表 */
	private List<BluetoothGattService> services = null;
	private Handler handler = new Handler();
	private boolean closed = false;
	private String tag = this.getClass().getSimpleName();
	
	public BleManager2(Context aContext, BleCallback cb) {
		context = aContext;
		callback = cb;
		if (callback == null) {
			callback = defaultCallback;
		}
	}

	private void log(String content) {
		Log.e(tag, content);
	}

	/**
	 * 获取当前设备
	 * @return 蓝牙设备
	 */
	public BluetoothDevice getDevice() {
		return device;
	}
	
	/**
	 *处理蓝牙的特征值
	 *@param characteristic 当前特征值
	 */
	public void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Returns silently unless initialize succeeded and a connection exists; the timestamp is
		// taken when the value is handled, with milliseconds, in the locale from DateFormats.
		if (adapter == null || gatt == null || characteristic == null) {
			//参数无效
			return;
		}
		byte[] val = characteristic.getValue();
		Log.d("ble_read",""+DataFormatUtils.toHexString(val));
		characteristic.getUuid();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss.SSS" ,DateFormats.LOCALE);
		String data_date = sdf.format(new Date());
		callback.onCharacteristicRead(gatt, device, service, characteristic, null,0, val, data_date);
	}
	
	/**
	 * 设置通知
	 * @param characteristic 	需要设置的特征值
	 * @param enabled 		是/否 enabled
	 */
	public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (adapter == null || gatt == null) {
			//参数无效
			return;
		}
		
		// Enabling locally only lets Android deliver notifications; the remote side also needs the
		// standard Client Characteristic Configuration descriptor 0x2902 written, which the next
		// lines do when it exists. A false return is only logged, and the descriptor is still
		// written.
		if ( !gatt.setCharacteristicNotification(characteristic, enabled) ) {
			Log.e("------", "Seting proper notification status for characteristic failed!");
		}
		
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if ( descriptor != null ) {
			byte[] val = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
			descriptor.setValue(val);
			gatt.writeDescriptor(descriptor);
		}
	}

	
	/**
	 * 写Value数据
	 * @param characteristic	特征值
	 * @param val				需要写入的byte数组
	 */
	public void writeValue(BluetoothGattCharacteristic characteristic, byte[] val) {
		// Returns without writing unless adapter, gatt and characteristic are set; the outcome
		// arrives later through onCharacteristicWrite.
		if (adapter == null || gatt == null || characteristic == null) {
			//参数无效
			return;
		}
		Log.d("ble_write",""+DataFormatUtils.toHexString(val));
		characteristic.setValue(val);
		gatt.writeCharacteristic(characteristic);
	}
	
	
	/**
	 * 链接连接设备
	 * @param addr	链接设备的地址
	 * @return 		是否链接成功
	 */
	public boolean connect(String addr) {
		boolean result = false;
		
		// Returns false until initialize has provided an adapter. A true result means an attempt
		// was started; the actual link is reported later through onConnected.
		if (adapter == null || addr == null) {
			return result;
		}
		address = addr;
		
		// 设备之前已经连接过
		if (gatt != null && gatt.getDevice().getAddress().equals(address)) {
			result = gatt.connect();
		} else {
			// 使用remote一个新的连接设备去连接
			if (gatt != null) {
				gatt.close();
			}
			device = adapter.getRemoteDevice(address);
			if (device != null) {
				gatt = device.connectGatt(context, false, gattCallback);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 开始扫描设备
	 */
	public void startScan() {
		// Clears the seen-device list before each scan; the adapter lookup needs bluetoothManager
		// from initialize, and any failure, including a null manager, is only logged.
		synchronized (scannedDevices) {
			scannedDevices.clear();
		}
		scanning = true;
        try {
            if(adapter==null){
                adapter = bluetoothManager.getAdapter();
            }
            adapter.startLeScan(leScanCallback);
        } catch (Exception e) {
            Log.e("liu", e.toString());
        }
	}
	
	 /** 停止扫描蓝牙设备 */
	public void stopScan() {
		synchronized (scannedDevices) {
			scannedDevices.clear();
		}
		scanning = false;
        try {
            if(adapter==null){
                adapter = bluetoothManager.getAdapter();
            }
            adapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            Log.e("liu", e.toString());
        }
	}
	
	/**
     * 判断是否正在搜索蓝牙设备
     */
	public boolean isScanning() {
		return scanning;
	}
	
	/**
	 * 初始化蓝牙
	 * @return 蓝牙初始化是否成功
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}
		
		if ( adapter == null ) {
			adapter = bluetoothManager.getAdapter();
		}
		
		return adapter != null;
	}
	
	/**
	 * 断开当前的设备链接
	 */
	public void disconnect() {
		 Log.d("liu", "diconnect     diao ");

		// Keeps gatt so that connect can later reuse it for the same address; close is the call
		// that releases it.
		if (gatt != null) {
			gatt.disconnect();
		} else {
			Log.d("liu", "mBluetoothGatt  is null");
		}
	}
	
	/**
	 * 关闭Gatt连接
	 */
	public void close() {
		if (gatt != null) {
			gatt.close();
		}
		// Nulling gatt makes the next connect build a fresh connection and makes later events from
		// the closed object fail the identity check.
		gatt = null;
	}
	
	/**
	 * 发现Gatt服务
	 */
	public void discoverServices() {
		if(gatt!=null) {
			gatt.discoverServices();
		}
	}
	
	
	/**
	 * 获取Gatt服务
	 */
	public void fetchServices() {
		// The old list is emptied in place before being replaced; when gatt is null, the listener
		// receives that emptied list, or null if none was fetched before.
		if (services != null && services.size() > 0) {
			services.clear();
		}
		
		if (gatt != null) {
			services = gatt.getServices();
		}
		callback.onServicesDiscovered(gatt, device, services);
	}

}
