package com.cymetro.mondeerscale.bluetooth;

/**
 * Former home of the device-link callbacks: ConnectionListener is BluetoothManager.BleDeviceListener
 * under its old name.
 */
public class BluetoothEventHelper {
    public static class ConnectionListener extends BluetoothManager.BleDeviceListener {
    }
}
