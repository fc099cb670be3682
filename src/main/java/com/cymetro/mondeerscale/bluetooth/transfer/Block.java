/*
 * Carries one transfer unit as frames. split() emits an index-0 header frame, then 16-byte data
 * frames indexed from 1. The header frame's flag is the number of data frames, and its Header
 * holds the element count, the element size, the CRC16 of the payload, the device serial and eight
 * extra bytes. On receipt, acceptPacket needs the header frame first. appendPayload then grows the
 * payload to count*size bytes, and isCrcValid checks it. The stored header field also serves
 * isAckOf on the sending side.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import com.cymetro.mondeerscale.bluetooth.ota.Crc16Calculator;
import com.cymetro.mondeerscale.model.AlarmState;
import com.cymetro.mondeerscale.model.BoundUnitInfo;
import com.cymetro.mondeerscale.model.ControlFlags;
import com.cymetro.mondeerscale.model.DataPacket;
import com.cymetro.mondeerscale.model.DeviceGoal;
import com.cymetro.mondeerscale.model.IdleAlert;
import com.cymetro.mondeerscale.model.IntBytes;
import com.cymetro.mondeerscale.model.ModeSwitch;
import com.cymetro.mondeerscale.model.PacketConstants;
import com.cymetro.mondeerscale.model.SyncPacket;
import com.cymetro.mondeerscale.model.TimeInfo;
import com.cymetro.mondeerscale.model.UserInfoPacket;

import java.util.ArrayList;
import java.util.List;

public class Block extends Packet {
	// 只能包含一个数据帧头和payload
	private Frame header = null;

	public Block() {
	}

	public Block(short cmdType, short dataType, byte[] payload) {
		super(cmdType, dataType, payload);
	}

	/**
	 * 添加数据
	 * 
	 * @return true 数据已接收完整
	 */
	private boolean appendPayload(byte[] pl) {
		if (header == null)
			return false;

		if (pl.length <= 0) {
			return false;
		} else {
			int headerTotal = header.getHeader().getTotal();
			int need = headerTotal - payload.length;
			if (need > 0) {
				int min = Math.min(need, pl.length);
				byte[] newpayload = new byte[payload.length + min];
				System.arraycopy(payload, 0, newpayload, 0, payload.length);
				System.arraycopy(pl, 0, newpayload, payload.length, min);
				payload = newpayload;
			}
			return headerTotal - payload.length <= 0;
		}
	}

	/**
	 * 每个数据类型的block最大payload长度
	 */
	private int getMaxPayload() {
		int result = 0;
		switch (channel) {
		case 1: {
			switch (dataType) {
			case 102:
				result = DataPacket.getPacketSize();
				break;
			case 103:
				result = IdleAlert.getLength();
				break;
			case 104:
				result = IntBytes.byteLength();
				break;
			case 105:
				result = AlarmState.getLength();
				break;
			case 106:
				SyncPacket.getLength();
				result = PacketConstants.getBufferSize();
				break;
			case 107:
				result = ModeSwitch.getLength();
				break;
			case 108:
				result = BoundUnitInfo.getLength();
				break;
			case 110:
				result = TimeInfo.getLength();
				break;
			case 113:
				result = ControlFlags.getLength();
				break;
			case 115:
				result = PacketConstants.getBufferSize();
				break;
			}
			break;
		}
		case 3: {
			switch (dataType) {
			case 102:
				result = UserInfoPacket.getLength();
				break;
			case 103:
				result = IntBytes.byteLength();
				break;
			case 104:
				result = DeviceGoal.getLength();
				break;
			}
			break;
		}
		}
		return result;
	}

	@Override
	public List<Packet> split() {
		List<Packet> result = new ArrayList<Packet>();
		int length = payload != null ? payload.length : 0;
		// Data frames, rounded up: 33 bytes give 3. This becomes the header frame's flag, which is
		// the index of the last data frame.
		int bnum = (length / 16) + ((length % 16) > 0 ? 1 : 0);
		int total = bnum + 1;// +1 block header

		Frame hf = null;
		// 根据数据类型创建
		byte[] btmp = new byte[8];
		if (dataType == 112) {
			boolean enable = (Boolean) extras.get("enable");
			btmp[0] = (byte) (enable ? 1 : 0);
		} else if (dataType == 102 && channel == 3 && cmdType == 2) {
			System.arraycopy(extras.get("enable"), 0, btmp, 0, 4);
		}

		// 设置crc
		int crc = 0;
		if (length > 0)
			crc = new Crc16Calculator().computeCrc(payload);
		// 每一数据block最大payload长度

		int maxpayload = getMaxPayload();

		int count = 0;
		// count = ceil(length / maxpayload); for example, 20 bytes at size 10 give 2.
		if (maxpayload > 0)
			count = (length / maxpayload) + ((length % maxpayload > 0) ? 1 : 0);

		Frame.Header header = new Frame.Header((short) count, (short) (maxpayload), (short) crc,
				deviceAddress, btmp);

		hf = new Frame(getChannel(), cmdType, dataType, (short) (bnum), 0, header);
		result.add(hf);
		this.header = hf;

		int index = 0;
		while (length > 0) {
			int need = Math.min(16, length);
			length -= need;
			// frame size 16 byte
			byte[] bytes = new byte[16];
			System.arraycopy(payload, index * 16, bytes, 0, need);

			result.add(new Frame(channel, cmdType, dataType, (short) (bnum), (index + 1), bytes));
			index++;
		}

		return result;
	}

	/*
	 * 接收帧
	 * @param packet 接收到的帧
	 * @return true block接收完成 false 未完成
	 */
	public boolean acceptPacket(Packet packet) {
		boolean result = false;
		Frame frame = (Frame) packet;
		// Header frame: a flag of 0 means no data frames follow, so the block is already complete.
		// Its routing fields replace this block's, so an empty Block takes its identity from it.
		if (frame.getIndex() == 0) {
			// 是否结束
			result = frame.getFlag() == 0;
			header = frame;

			dataType = header.getDataType();
			cmdType = header.getCmdType();
			channel = header.getChannel();
			deviceAddress = header.getDeviceAddress();

		} else {
			result = appendPayload(frame.getPayload());
		}

		return result;
	}

	/*
	 * 发送完成的帧是否为该block的最后一帧
	 * @param pack 发送完成的帧
	 * @return true 是false 不是
	 */
	public boolean isAckOf(Packet pack) {
		Frame frame = (Frame) pack;
		// Matches the frame whose index equals the header flag: the last data frame, or the header
		// frame itself when the payload was empty.
		return header != null && (header.getFlag() == frame.getIndex());
	}

	@Override
	public byte[] toBytes() {
		return null;
	}

	public boolean isCrcValid() {
		boolean result = header != null;
		// With flag 0 there is no data to check. Otherwise the length must equal count*size before
		// the payload's CRC16 is compared with the header checksum.
		if (result && header.getFlag() != 0) {
			result = header.getHeader().getTotal() == payload.length;
			if (result)
				result = header.getHeader().getChecksum() == new Crc16Calculator().computeCrc(payload);
		}
		return result;
	}

	public synchronized Frame getHeader() {
		return header;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof Block) {
			Block obj = (Block) o;
			// flags is the block's position within its DataSplitter group.
			return dataType == obj.dataType && cmdType == obj.cmdType && this.flags == obj.flags;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
