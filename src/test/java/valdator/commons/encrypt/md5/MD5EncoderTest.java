/*
 * Checks that MD5Encoder.getMD5 reads a whole input stream and returns the lowercase hex MD5
 * digest, both for a known sentence and for a stream with no bytes.
 */
package valdator.commons.encrypt.md5;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class MD5EncoderTest {

	@Test
	void hexMd5OfStream() throws Exception {
		byte[] text = "The quick brown fox jumps over the lazy dog".getBytes("US-ASCII");
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", MD5Encoder.getMD5(new ByteArrayInputStream(text)));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Encoder.getMD5(new ByteArrayInputStream(new byte[0])));
	}
}
