/*
 * Holds one logical payload and cuts it into Blocks of at most 240 bytes. Each Block is marked
 * with its position (flags) and the block count (group), and carries the splitter's device
 * address, extras and channel. 240 bytes are 15 frames of 16 bytes, the most a 4-bit frame flag
 * can number. isLast lets DataSender tell when the final block has been sent.
 */
package com.cymetro.mondeerscale.bluetooth.transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manifest packet to group the data blocks that followed into a single logical
 * data block
 */
public class DataSplitter extends Packet {

	public DataSplitter() {
		super();
	}

	public DataSplitter(short cmdType, short dataType, byte[] payload) {
		super(cmdType, dataType, payload);
	}

	public static DataSplitter create(short cmdType, short dataType, byte[] payload) {
		return new DataSplitter(cmdType, dataType, payload);
	}

	@Override
	public List<Packet> split() {
		List<Packet> results = new ArrayList<Packet>();

		int length = payload != null ? payload.length : 0;
		int number = length;
		int blockSize = 240;
		// For example, 500 bytes give 3 blocks of 240, 240 and 20 bytes, with flags 0 to 2 and
		// group 3.
		int blocks = (length / blockSize) + ((length % blockSize) > 0 ? 1 : 0);
		int index = 0;
		while (blocks > 0 && number > 0) {
			int need = Math.min(blockSize, number);
			number -= need;

			byte[] bytes = new byte[need];
			System.arraycopy(payload, index * blockSize, bytes, 0, need);

			Block pack = new Block(cmdType, dataType, bytes);
			pack.setFlags(index);
			pack.setGroup(blocks);
			pack.setDeviceAddress(deviceAddress);
			pack.getExtras().putAll(extras);
			pack.setChannel(getChannel());
			results.add(pack);
			index++;
		}
		// An empty payload still yields one Block, with a null payload, flags 0 and group 1, so
		// isLast is true for it.
		if (results.size() == 0) {
			Block pack = new Block(cmdType, dataType, null);
			pack.setFlags(0);
			pack.setGroup(blocks + 1);
			pack.setDeviceAddress(deviceAddress);
			pack.getExtras().putAll(extras);
			pack.setChannel(getChannel());
			results.add(pack);
		}
		return results;
	}

	public boolean isLast(Packet packet) {
		Block block = (Block) packet;
		return block.getFlags() >= (block.getGroup() - 1);
	}

	@Override
	public byte[] toBytes() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof DataSplitter) {
			DataSplitter obj = (DataSplitter) o;
			// Splitters match on data type and command type, whatever their payloads.
			return dataType == obj.dataType && cmdType == obj.cmdType;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		String head = super.toString();
		return head + "  payload:" + (payload != null ? Arrays.toString(payload) : "null");
	}

}
