/*
 * Defines the events a BLE connection manager reports to its listener: scan hits, connection
 * changes, service discovery, characteristic reads, changes and writes, and RSSI. The nested
 * adapter gives every method an empty body, so a listener can extend it and override only the
 * events it needs. BleManager2 also uses one as its fallback when it is given no listener.
 */
package com.cymetro.mondeerscale.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface BleCallback {
	/**
	 * No-op implementation where each method ignores its arguments and returns, which makes it
	 * usable as a default listener that never throws.
	 */
	class BleCallbackAdapter implements BleCallback {
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) { }
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String title,int position, byte[] data, String data_date) { }
		public void onCharacteristicWritten(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String title) { }
		public void onCharacteristicWriteFailed(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String what) { }
		public void onConnected(BluetoothGatt gatt, BluetoothDevice device) { }
		public void onDisconnected(BluetoothGatt gatt, BluetoothDevice device) { }
		public void onRssiRead(BluetoothGatt gatt, BluetoothDevice device, int rssi) { }
		public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) { }
		public void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) { }
	}
	
	void onCharacteristicChanged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);
	/**
	 * In BleManager2 this carries the raw characteristic bytes in data and the local receive time,
	 * formatted as yyyy.MM.dd HH:mm:ss.SSS, in data_date; there title is passed as null and
	 * position as 0.
	 */
	void onCharacteristicRead(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String title,int position, byte[] data, String data_date);
	void onCharacteristicWritten(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String title);
	/**
	 * what holds the same text as a successful write's title plus the failing GATT status code.
	 */
	void onCharacteristicWriteFailed(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String what);
	void onConnected(BluetoothGatt gatt, BluetoothDevice device);
	void onDisconnected(BluetoothGatt gatt, BluetoothDevice device);
	void onRssiRead(BluetoothGatt gatt, BluetoothDevice device, int rssi);
	void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);
	void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);
}
