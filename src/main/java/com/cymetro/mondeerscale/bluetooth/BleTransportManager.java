package com.cymetro.mondeerscale.bluetooth;

/**
 * A device link seen as the transport that BleManager's queues send through. The wristband's and
 * the scale's frames share one queue, so a link busy with a firmware upgrade holds up both.
 */
public class BleTransportManager {
    private final BluetoothManager link;

    private BleTransportManager(BluetoothManager link) {
        this.link = link;
    }

    /** type as in BluetoothManager.getInstance: 1 wristband, 3 scale. */
    public static BleTransportManager getTransport(int type) {
        return new BleTransportManager(BluetoothManager.getInstance(type));
    }

    /** The link is upgrading and carries no other traffic. */
    public boolean isUnavailable() {
        return link.isBusy();
    }
}
