/*
 * Each method needs 8 bytes from offset; fewer throws ArrayIndexOutOfBoundsException.
 */
package valdator.commons.utils;

/**
 * Reads and writes a long as 8 bytes, most significant byte first.
 */
public class ByteUtils {

	public void longToBytes(long value, byte[] bytes, int offset) {
		for (int i = 7; i >= 0; i--) {
			// Index 7 gets the lowest byte first, so 258 (0x0102) ends in the bytes 0, 1, 2.
			bytes[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	public long byteToLong(byte[] bytes, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// & 0xff stops a negative byte from setting the bits above it.
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
		return value;
	}
}
