/*
 * Builds a 14-byte settings frame. It holds a command byte, four flag bytes that each pack three
 * booleans, a payload of single bytes, and a sequence byte in the last slot. App.isExtendedPacket
 * decides the layout in both the constructor and toBytes. When it is true, an extra byte sits at
 * index 5 and a six-byte payload starts at 6. Otherwise a five-byte payload starts at 5. Slots the
 * layout does not reach stay 0.
 */
package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.App;

import java.util.List;

public class SyncPacket {
	/**
	 * extra is 0 unless setExtra is called, and it is written only in the extended layout.
	 */
	byte extra;
	byte command = 0;
	byte optionFlags, unitFlags, switchFlags, reminderFlags;
	byte[] payload;
	byte sequence = 0;

	public SyncPacket(byte command, OptionFlags optionFlags, UnitFlags unitFlags, SwitchFlags switchFlags, ReminderFlags reminderFlags, List<SingleByte> payload, byte sequence) {
		if(App.isExtendedPacket())
			this.payload = new byte[5 + 1];
		else
			this.payload = new byte[5];

		this.command = command;
		// Each flag object yields one byte, so only element 0 is taken.
		this.optionFlags = optionFlags.toBytes()[0];
		this.unitFlags = unitFlags.toBytes()[0];
		this.switchFlags = switchFlags.toBytes()[0];
		this.reminderFlags = reminderFlags.toBytes()[0];
		// Entry i goes to payload index i. Fewer entries leave zeros, and more entries than the
		// array holds make arraycopy throw IndexOutOfBoundsException.
		for (int i = 0; i < payload.size(); i++) {
			System.arraycopy(payload.get(i).toBytes(), 0, this.payload, i * SingleByte.getLength(), SingleByte.getLength());
		}
		this.sequence = sequence;
	}

	public static int getLength() {
		return 14;
	}

	public void setExtra(byte extra) {
		this.extra = extra;
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[getLength()];
		bytes[0] = command;
		bytes[1] = optionFlags;
		bytes[2] = unitFlags;
		bytes[3] = switchFlags;
		bytes[4] = reminderFlags;

		// The flag is read again here, so the layout follows its value when the frame is
		// serialised. In the non-extended layout bytes 10 to 12 stay 0, and in the extended layout
		// byte 12 stays 0.
		if(App.isExtendedPacket()) {
			bytes[5] = extra;

			System.arraycopy(payload, 0, bytes, 1 + 5, payload.length);
		} else
			System.arraycopy(payload, 0, bytes, 5, payload.length);

		bytes[getLength() - 1] = sequence;
		return bytes;
	}

	/**
	 * Empty base shared by the payload and flag types. It declares no members.
	 */
	public static abstract class Payload {

	}

	/**
	 * Wraps one raw byte. Its length sets the stride the constructor uses when copying payload
	 * entries.
	 */
	public static class SingleByte extends Payload {
		private byte data;

		public SingleByte(byte data) {
			this.data = data;
		}

		public static int getLength() {
			return 1;
		}

		public byte[] toBytes() {
			byte[] bytes = new byte[getLength()];
			bytes[0] = data;
			return bytes;
		}
	}

	public static class OptionFlags extends Payload {
		public OptionFlags(boolean bit0, boolean bit1, boolean bit2) {
			this.bit0 = bit0;
			this.bit1 = bit1;
			this.bit2 = bit2;
		}

		private boolean bit0, bit1, bit2;
		public static int getLength() {
			return 1;
		}

		public byte[] toBytes() {
			byte[] bytes = new byte[getLength()];
			int bit0 = this.bit0 ? 1 : 0;
			int bit1 = this.bit1 ? 1 : 0;
			int bit2 = this.bit2 ? 1 : 0;
			// Packs bit0 to bit2 into the low three bits, so (true, false, true) gives 0x05. Bits
			// 3 to 7 are always 0.
			bytes[0] = (byte)(0 |
					((bit0 << 0) & 0x01) |
					((bit1 << 1) & 0x02) |
					((bit2 << 2) & 0x04));
			return bytes;
		}
	}

	public static class UnitFlags extends Payload {
		public UnitFlags(boolean bit0, boolean bit1, boolean bit2) {
			this.bit0 = bit0;
			this.bit1 = bit1;
			this.bit2 = bit2;
		}

		private boolean bit0, bit1, bit2;

		public static int getLength() {
			return 1;
		}

		public byte[] toBytes() {
			byte[] bytes = new byte[getLength()];
			int bit0 = this.bit0 ? 1 : 0;
			int bit1 = this.bit1 ? 1 : 0;
			int bit2 = this.bit2 ? 1 : 0;
			// Uses the same three-bit packing as OptionFlags, so (false, true, false) gives 0x02.
			bytes[0] = (byte)(0 |
					((bit0 << 0) & 0x01) |
					((bit1 << 1) & 0x02) |
					((bit2 << 2) & 0x04));
			return bytes;
		}
	}

	public static class SwitchFlags extends Payload {
		public SwitchFlags(boolean bit0, boolean bit1, boolean bit2) {
			this.bit0 = bit0;
			this.bit1 = bit1;
			this.bit2 = bit2;
		}

		private boolean bit0, bit1, bit2;

		public static int getLength() {
			return 1;
		}

		public byte[] toBytes() {
			byte[] bytes = new byte[getLength()];
			int bit0 = this.bit0 ? 1 : 0;
			int bit1 = this.bit1 ? 1 : 0;
			int bit2 = this.bit2 ? 1 : 0;
			// Uses the same three-bit packing as OptionFlags, so (true, true, false) gives 0x03.
			bytes[0] = (byte)(0 |
					((bit0 << 0) & 0x01) |
					((bit1 << 1) & 0x02) |
					((bit2 << 2) & 0x04));
			return bytes;
		}
	}

	public static class ReminderFlags extends Payload {
		public ReminderFlags(boolean bit0, boolean bit1, boolean bit2) {
			this.bit0 = bit0;
			this.bit1 = bit1;
			this.bit2 = bit2;
		}

		private boolean bit0, bit1, bit2;

		public static int getLength() {
			return 1;
		}

		public byte[] toBytes() {
			byte[] bytes = new byte[getLength()];
			int bit0 = this.bit0 ? 1 : 0;
			int bit1 = this.bit1 ? 1 : 0;
			int bit2 = this.bit2 ? 1 : 0;
			// Uses the same three-bit packing as OptionFlags, so (false, false, true) gives 0x04.
			bytes[0] = (byte)(0 |
					((bit0 << 0) & 0x01) |
					((bit1 << 1) & 0x02) |
					((bit2 << 2) & 0x04));
			return bytes;
		}
	}

	public static class AlarmFlags extends Payload {
		public AlarmFlags(boolean bit0, boolean bit1, boolean bit2) {
			this.bit0 = bit0;
			this.bit1 = bit1;
			this.bit2 = bit2;
		}

		private boolean bit0, bit1, bit2;

		public static int getLength() {
			return 1;
		}

		public byte[] toBytes() {
			byte[] bytes = new byte[getLength()];
			int bit0 = this.bit0 ? 1 : 0;
			int bit1 = this.bit1 ? 1 : 0;
			int bit2 = this.bit2 ? 1 : 0;
			// Uses the same three-bit packing as OptionFlags, so (true, true, true) gives 0x07.
			bytes[0] = (byte)(0 |
					((bit0 << 0) & 0x01) |
					((bit1 << 1) & 0x02) |
					((bit2 << 2) & 0x04));
			return bytes;
		}
	}
}
