/*
 * Holds one upgrade request: a command and two data arrays, copied on construction, plus a
 * timestamp that orders packets oldest first.
 */
package com.cymetro.mondeerscale.bluetooth.ota;

/**
 * 蓝牙发送的包
 */
public class BluetoothUpgradePacket implements Comparable {
    /** 时间戳 */
    private long timestamp;
    boolean complete = false;

    int sendCount = 0;
    int errorCount = 0;
    byte command[];
    byte data[];
    byte[] extra;

    /**
     * Each non-null array is cloned, so later changes by the caller do not reach the packet; null
     * arguments leave the field null.
     */
    public BluetoothUpgradePacket(byte command[], byte data[], byte[] extra) {
        if (command != null) {
            this.command = command.clone();
        }

        if (data != null) {
            this.data = data.clone();
        }

        if (extra != null) {
            this.extra = extra.clone();
        }
    }

    public int compareTimestamp(BluetoothUpgradePacket another) {
        if ((getTimestamp() > another.getTimestamp()))
            return 1;
        if ((getTimestamp() < another.getTimestamp()))
            return -1;
        return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isComplete() {
        return complete;
    }

    public byte[] getExtra() {
        return extra;
    }

    @Override
    public int compareTo(Object another) {
        return compareTimestamp((BluetoothUpgradePacket) another);
    }

    /**
     * 获取命令数组
     *
     * @return the command 获取的命令数组
     */
    public byte[] getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        // Reports the third command byte; a null or shorter command prints the stack trace and
        // shows -100 instead.
        byte commandByte = -100;
        try {
            commandByte = getCommand()[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "命令是：" + commandByte;
    }
}
