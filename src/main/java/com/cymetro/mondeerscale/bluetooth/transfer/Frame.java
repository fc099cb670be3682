/*
 * A Frame is the 20-byte wire unit: channel, command type and data type, then one byte packing
 * index (low four bits) and flag (high four bits), then 16 payload bytes. Header reads the index-0
 * frame's payload as a count byte and a size byte. Bytes 2 and 3 hold a little-endian CRC, bytes 4
 * to 7 a little-endian serial, and eight extra bytes follow. getHeader parses a new Header from
 * the payload on each call, so changes to it are not written back.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import java.util.List;

/**
 * 每一个帧的固定大小为20个字节
 * 第1个字节到第4个字节分别为通道号（Channel）、命令类型（Cmd）、数据类型（Type）和序列号（Index+Flags）
 * 第5个字节到第20个字节为分片的实际数据负载（Payload）。
 */

public class Frame extends Packet {

	private byte indexAndFlag;

	public Frame() {
		payload = new byte[16];
	}

	public Frame(short channel, short cmdType, short dataType, short flag, int index, byte[] payload) {
		// The payload is always 16 bytes: shorter input is zero-padded and longer input is cut.
		this.payload = new byte[16];
		this.channel = channel;
		this.cmdType = cmdType;
		this.dataType = dataType;

		// Flag 3 and index 2 pack to 0x32; values above 15 keep only their low four bits.
		this.indexAndFlag = (byte) (flag & 0xf);
		indexAndFlag <<= 4;
		indexAndFlag |= ((byte) index & 0xf);
		System.arraycopy(payload, 0, this.payload, 0, Math.min(this.payload.length, payload.length));
	}

	public Frame(short channel, short cmdType, short dataType, short flag, int index, Frame.Header header) {
		this(channel, cmdType, dataType, flag, index, header.toBytes());
	}

	@Override
	public List<Packet> split() {
		return null;
	}

	public void parse(byte[] binary) {
		// Shorter input is ignored, and the frame keeps its fields.
		if (binary.length >= 20) {
			// 通道号（Channel）
			// 命令类型（Cmd）
			// 数据类型（Type）
			channel = (short) (binary[0]);
			// Bytes are signed, so values above 127 read back as negative shorts.
			cmdType = (short) (binary[1]);
			dataType = (short) (binary[2]);

			// 序列号（Index+Flags）
			indexAndFlag = binary[3];

			// 数据负载
			System.arraycopy(binary, 4, payload, 0, 16);

			// Only header frames of data type 5 or 6 set deviceAddress, taken from the decimal
			// text of the header serial.
			if (getIndex() == 0 && (dataType == 0x6 || dataType == 0x5)) {
				deviceAddress = getHeader().getSerialText();
			}
		}
	}

	@Override
	public byte[] toBytes() {
		byte[] result = new byte[20];

		// 通道号（Channel）
		result[0] = (byte) (channel & 0xff);
		// 命令类型（Cmd）
		result[1] = (byte) (cmdType & 0xff);
		// 数据类型（Type）
		result[2] = (byte) (dataType & 0xff);

		// 序列号（Index+Flags）
		result[3] = indexAndFlag;

		System.arraycopy(payload, 0, result, 4, payload.length);

		return result;
	}

	public short getIndex() {
		return (short) (indexAndFlag & 0xf);
	}

	public short getFlag() {
		return (short) ((indexAndFlag >>> 4) & 0xf);
	}

	public Header getHeader() {
		Header header = new Header();
		header.parse(payload);
		return header;
	}

	public static class Header {
		private short count, size;
		private int checksum, serial;

		private byte[] payload = new byte[4 * 2];

		public Header() {
			super();
		}

		public Header(short count, short size, short checksum, String serial, byte[] data) {
			super();

			this.count = count;
			this.size = size;
			this.checksum = checksum;

			// 设备序列号
			if (serial != null && serial.length() > 0) {
				try {
					this.serial = Integer.valueOf(serial);
				} catch (Exception e) {
					this.serial = 0;
				}
			} else {
				this.serial = 0;
			}

			// At most 8 bytes of data are kept, and the rest stay zero.
			System.arraycopy(data, 0, this.payload, 0, Math.min(payload.length, data.length));
		}

		public void parse(byte[] binary) {
			// 数据块个数
			count = (short) binary[0];
			// 数据块大小
			size = (short) binary[1];

			// 数据CRC校验值
			checksum = 0;
			// Bytes 2 and 3 are little-endian, giving 0 to 65535: 0xCD then 0xAB read as 0xABCD.
			checksum |= (binary[3] & 0xff);
			checksum <<= 8;
			checksum |= (binary[2] & 0xff);

			// 设备序列号
			serial = 0;
			serial |= (binary[7] & 0xff);
			serial <<= 8;
			serial |= (binary[6] & 0xff);
			serial <<= 8;
			serial |= (binary[5] & 0xff);
			serial <<= 8;
			serial |= (binary[4] & 0xff);

			System.arraycopy(binary, 8, this.payload, 0, 8);
		}

		public byte[] toBytes() {
			byte[] result = new byte[16];
			// 数据块个数
			result[0] = (byte) (count & 0xff);
			// 数据块大小
			result[1] = (byte) (size & 0xff);

			// 数据CRC校验值
			result[2] = (byte) (checksum & 0xff);
			result[3] = (byte) ((checksum >>> 8) & 0xff);

			// 设备序列号
			result[4] = (byte) (serial & 0xff);
			result[5] = (byte) ((serial >>> 8) & 0xff);
			result[6] = (byte) ((serial >>> 16) & 0xff);
			result[7] = (byte) ((serial >>> 24) & 0xff);

			System.arraycopy(payload, 0, result, 8, this.payload.length);

			return result;
		}

		public int getFirstByte() {
			return readFirstByte(payload);
		}

		public String getSerialText() {
			return String.valueOf(serial);
		}

		public int getUnsignedShort() {
			return readUnsignedShort(payload);
		}

		/* 数据CRC校验值 */
		public int getChecksum() {
			return checksum;
		}

		public int getTotal() {
			// Expected payload byte count: count 3 and size 20 give 60. count and size come from
			// signed bytes.
			return count * size;
		}

		private static int readUnsignedShort(byte[] binary) {
			int result = 0;
			result |= (binary[0] & 0xff);
			result |= (binary[1] & 0xff) << 8;
			return result;
		}

		private static int readFirstByte(byte[] binary) {
			// Returns the signed value, so 0xFF reads as -1.
			return binary[0];
		}

		public int getSerial() {
			return this.serial;
		}

		public byte[] getPayload() {
			return payload;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof Frame) {
			Frame obj = (Frame) o;
			// Frames match on data type, command type and index.
			return dataType == obj.dataType && cmdType == obj.cmdType && this.getIndex() == obj.getIndex();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
