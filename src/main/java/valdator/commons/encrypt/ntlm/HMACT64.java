/*
 * Wraps one HmacMD5 Mac keyed once in the constructor. Callers feed parts with update and end with
 * either digest method, after which the Mac starts over with the same key.
 */
package valdator.commons.encrypt.ntlm;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 over data given in parts, as the NTLMv2 hashes use it.
 */
public class HMACT64 {

	private Mac mac = null;

	public HMACT64(byte[] key) throws Exception {
		mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
	}

	public void update(byte[] data) {
		mac.update(data);
	}

	public byte[] digest() {
		return mac.doFinal();
	}

	/**
	 * Writes the 16-byte digest into buf at offset; len must leave room for it.
	 */
	public int digest(byte[] buf, int offset, int len) throws Exception {
		// len is checked against the 16-byte digest length; buf must still have room from offset,
		// or doFinal throws.
		if (len < mac.getMacLength()) {
			throw new IllegalArgumentException("Digest needs " + mac.getMacLength() + " bytes");
		}
		mac.doFinal(buf, offset);
		return mac.getMacLength();
	}
}
