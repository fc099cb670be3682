package com.cymetro.mondeerscale.model;

import com.cymetro.mondeerscale.util.DataFormatUtils;

/**
 * Wraps an int value and serializes it to 4 bytes.
 */
public class IntBytes{
	int value;

	public IntBytes(int value) {
		this.value = value;
	}
	public static int byteLength() {
		return 4;
	}

	/**
	 * The result is always 4 bytes, in the order DataFormatUtils.intToLeBytes gives.
	 */
	public byte[] toBytes() {
		byte[] bytes=new byte[byteLength()];
		byte[] valueBytes= DataFormatUtils.intToLeBytes(value);
		System.arraycopy(valueBytes,0,bytes,0,4);
		return bytes;
	}
}
