/*
 * Callback for code that receives Android Message objects.
 */
package com.cymetro.mondeerscale.bluetooth;

import android.os.Message;

public interface BluetoothListener {
    public void handleMessage(Message message);
}
