/*
 * Both public methods go through encrypt, which builds a DES key from seven bytes of a key array
 * and encrypts one 8-byte block in ECB mode without padding. getBaseDESPassword encrypts the
 * constant LM_MAGIC block with each half of the padded password. getDesEncodedPassword encrypts
 * the challenge with each third of p21.
 */
package valdator.commons.encrypt.ntlm;

import valdator.commons.string.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES steps of the NTLM protocol: the 24-byte response to a challenge, and the LM hash of a
 * password.
 */
public class DesEncryption {

	private static final byte[] LM_MAGIC = { 'K', 'G', 'S', '!', '@', '#', '$', '%' };

	/**
	 * @param challenge the 8-byte server challenge
	 * @param p21 a 16-byte hash padded with zeros to 21 bytes
	 * @return the challenge encrypted with each of the three 7-byte thirds of p21 as DES key
	 */
	public byte[] getDesEncodedPassword(byte[] challenge, byte[] p21) throws Exception {
		byte[] response = new byte[24];
		for (int i = 0; i < 3; i++) {
			// Round i reads key bytes i*7 to i*7+6 and writes response bytes i*8 to i*8+7, so p21
			// needs at least 21 bytes and the challenge at least 8.
			System.arraycopy(encrypt(p21, i * 7, challenge), 0, response, i * 8, 8);
		}
		return response;
	}

	/**
	 * @return the LM hash of the password (upper-cased, cut or padded to 14 bytes) as hex text
	 */
	public String getBaseDESPassword(String password) throws Exception {
		byte[] pwd = new byte[14];
		// Characters outside US-ASCII become '?' in getBytes; a null password throws
		// NullPointerException.
		byte[] upper = password.toUpperCase().getBytes("US-ASCII");
		// Longer passwords are cut to 14 bytes; shorter ones keep trailing zero bytes, so "abc"
		// becomes A, B, C and eleven zeros.
		System.arraycopy(upper, 0, pwd, 0, Math.min(upper.length, 14));
		byte[] hash = new byte[16];
		System.arraycopy(encrypt(pwd, 0, LM_MAGIC), 0, hash, 0, 8);
		System.arraycopy(encrypt(pwd, 7, LM_MAGIC), 0, hash, 8, 8);
		return new StringUtils().toHexString(hash);
	}

	/**
	 * Spreads the 56 bits of key[offset..offset+6] over the 8 bytes of a DES key and encrypts
	 * data with it.
	 */
	private byte[] encrypt(byte[] key, int offset, byte[] data) throws Exception {
		byte[] k = new byte[7];
		System.arraycopy(key, offset, k, 0, 7);
		byte[] desKey = new byte[8];
		desKey[0] = k[0];
		// On each line below, & 0xff keeps a negative byte from shifting sign bits down. For k[2]
		// = 0x80, (k[2] & 0xff) >>> 2 is 0x20, while the signed byte would leave 0xE0 in the low
		// byte. The cast keeps only the low 8 bits of the left shift.
		desKey[1] = (byte) (k[0] << 7 | (k[1] & 0xff) >>> 1);
		desKey[2] = (byte) (k[1] << 6 | (k[2] & 0xff) >>> 2);
		desKey[3] = (byte) (k[2] << 5 | (k[3] & 0xff) >>> 3);
		desKey[4] = (byte) (k[3] << 4 | (k[4] & 0xff) >>> 4);
		desKey[5] = (byte) (k[4] << 3 | (k[5] & 0xff) >>> 5);
		desKey[6] = (byte) (k[5] << 2 | (k[6] & 0xff) >>> 6);
		desKey[7] = (byte) (k[6] << 1);
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey, "DES"));
		// Only the first 8 bytes of data are used, since NoPadding needs exactly one block.
		return des.doFinal(data, 0, 8);
	}
}
