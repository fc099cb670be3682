package com.cymetro.mondeerscale.model;

/**
 * A row of the bound-device list: the kind of device (1 wristband, 2 scale) and its Bluetooth
 * address, empty when none is bound.
 */
public class BoundDevice {

    private final int type;
    private String address;

    public BoundDevice(int type, String address) {
        this.type = type;
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
