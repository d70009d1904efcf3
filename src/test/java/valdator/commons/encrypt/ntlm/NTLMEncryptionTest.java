/*
 * Pins NTLMEncryption, DesEncryption and EncoderHandler to fixed vectors: password hashes, NTLMv1
 * and NTLMv2 responses to one server challenge, and the reversible password encoding. The NTLMv1
 * test derives the same 24-byte response from the password and from the stored hash. The NTLMv2
 * test rebuilds a client response from the hash. So the hash path and the password path must stay
 * in step.
 */
package valdator.commons.encrypt.ntlm;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import valdator.commons.string.StringUtils;

/**
 * Checked against the examples of the NTLM specification (user "User", domain "Domain",
 * password "Password", server challenge 0123456789abcdef).
 */
class NTLMEncryptionTest {

	static final byte[] CHALLENGE = StringUtils.hexToByte("0123456789abcdef");

	static final String NT_HASH = "a4f49c406510bdcab6824ee7c30fd852";

	// NTLMv2 client data: header, time 0, client challenge aaaaaaaaaaaaaaaa, domain and server
	// names
	static final String TEMP = "0101000000000000" + "0000000000000000" + "aaaaaaaaaaaaaaaa" + "00000000"
			+ "02000c0044006f006d00610069006e00" + "01000c005300650072007600650072000000000000000000";

	static final String NT_PROOF = "68cd0ab851e51c96aabc927bebef6a1c";

	final NTLMEncryption ntlm = new NTLMEncryption();

	final StringUtils su = new StringUtils();

	@Test
	void hashesOfPassword() throws Exception {
		// getNTLMHash returns 21 bytes: the 16-byte hash followed by five zero bytes, which lets
		// the DES step cut three 7-byte keys.
		assertEquals(NT_HASH + "0000000000", su.toHexString(ntlm.getNTLMHash("Password")));
		assertEquals("e50ad92fe673450930a80f8c0a5b027b", new DesEncryption().getBaseDESPassword("Password"));
		// upper-cased, so case does not matter; long passwords are cut to 14 characters
		assertEquals(new DesEncryption().getBaseDESPassword("PASSWORD"), new DesEncryption().getBaseDESPassword("password"));
	}

	@Test
	void ntlmV1Responses() throws Exception {
		// Both routes give the same 24-byte response: one starts from the password, the other from
		// the padded hex hash and skips hashing.
		assertEquals("6735bf6d1f9e8fd1349db357e055478bb3ca9f0a9375bbcb", ntlm.getAsHex("Password", CHALLENGE));
		assertEquals("6735bf6d1f9e8fd1349db357e055478bb3ca9f0a9375bbcb",
				su.toHexString(ntlm.encryptFromHash(NT_HASH + "0000000000", CHALLENGE)));
		// The LM hash is padded the same way, 32 hex digits plus 10 zero digits giving 21 bytes,
		// before it encrypts the challenge.
		byte[] lm21 = StringUtils.hexToByte("e50ad92fe673450930a80f8c0a5b027b0000000000");
		assertEquals("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13",
				su.toHexString(new DesEncryption().getDesEncodedPassword(CHALLENGE, lm21)));
	}

	@Test
	void ntlmV2Response() throws Exception {
		byte[] temp = StringUtils.hexToByte(TEMP);
		assertEquals(NT_PROOF, su.toHexString(ntlm.getNTLMV2HashFromPassword("User", "Password", "Domain", temp, CHALLENGE)));
		// The user name is upper-cased before hashing, so user and User give the same proof.
		assertEquals(NT_PROOF, su.toHexString(ntlm.getNTLMV2Hash("user", NT_HASH, "Domain", temp, CHALLENGE)));

		// the client's response (proof and blob) is rebuilt from the stored hash
		assertEquals(NT_PROOF + TEMP, ntlm.getCompletePasswordHash(NT_PROOF + TEMP, "User", NT_HASH, "Domain", CHALLENGE, false));
		// With the last argument true, the rebuilt string no longer equals the client's proof and
		// blob.
		assertNotEquals(NT_PROOF + TEMP, ntlm.getCompletePasswordHash(NT_PROOF + TEMP, "User", NT_HASH, "Domain", CHALLENGE, true));
	}

	@Test
	void encodedPasswordRoundTrip() throws Exception {
		EncoderHandler handler = new EncoderHandler("key", "masterKey");
		String encoded = handler.getEncodedPassword("s3cret!");
		// For this 7-character password the encoded form is 252 characters, so any change to its
		// padding or layout fails here.
		assertEquals(252, encoded.length());
		assertFalse(encoded.contains(su.toHexString("s3cret!".getBytes())));
		assertEquals("s3cret!", handler.getPassword(encoded));
		// Decoding with another first key does not give the password back, so that key takes part
		// in the encoding.
		assertNotEquals("s3cret!", new EncoderHandler("other", "masterKey").getPassword(encoded));
	}
}
