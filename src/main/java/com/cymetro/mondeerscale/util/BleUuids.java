/*
 * Supplies the fixed BLE service and characteristic UUIDs; each call parses its constant string
 * into a new UUID.
 */
package com.cymetro.mondeerscale.util;

import java.util.UUID;

public class BleUuids {
    public static UUID getServiceUuid(){
        return UUID.fromString("0000cc03-0000-1000-8000-00805f9b34fb");
    }

    public static UUID getCharacteristicUuid(){
        return UUID.fromString("0000cc08-0000-1000-8000-00805f9b34fb");
    }
}
