/*
 * Wraps one copied chunk of bytes for SendQueue, flagged immediate for OTA packet writes or plain
 * for ordinary byte writes.
 */
package com.cymetro.mondeerscale.bluetooth.ota;

/** 蓝牙发送队列中的一个 */
public class SendItem {
    /** 数据，不会为null */
    private byte[] bytes;
    private boolean immediate;

    public SendItem(boolean immediate, byte[] bytes) {
        this.immediate = immediate;
        this.bytes = bytes.clone();
    }

    public boolean isImmediate() {
        return immediate;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
