/*
 * Frames a command byte, a length byte, up to six payload bytes and a CRC byte; the caller
 * supplies the CRC and nothing here computes it.
 */
package com.cymetro.mondeerscale.model;

public class DataPacket {
    byte command;
    byte payloadLength;
    byte[] data = new byte[6];
    byte crc;

    public DataPacket(byte command, byte payloadLength, byte[] data, byte crc) {
        this.command = command;
        this.payloadLength = payloadLength;
        this.crc = crc;
        // Copies into the fixed six-byte buffer, so data longer than six bytes throws, and shorter
        // data leaves trailing zeros.
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    public static int getPacketSize() {
        return 1 + 1 + 6 + 1;
    }

    public byte[] toBytes() {
        // Sized by payloadLength, not by the buffer: a length of 2 gives 5 bytes (command, 2, two
        // data bytes, crc), and a length above 6 throws.
        byte[] dataPacketBytes = new byte[1 + 1 + payloadLength + 1];

        dataPacketBytes[0] = command;
        dataPacketBytes[1] = payloadLength;
        System.arraycopy(data, 0, dataPacketBytes, 1 + 1, payloadLength);
        dataPacketBytes[1 + 1 + payloadLength] = crc;

        return dataPacketBytes;
    }
}
