/*
 * Round-trips text through RSA between separate instances that share only encoded key bytes. It
 * also checks that the Base64 modulus string matches the modulus the JDK key factory parses from
 * the same public key.
 */
package valdator.commons.rsakeys;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.Test;

import valdator.commons.string.StringBase64Utils;

class RSAKeysUtilsTest {

	@Test
	void encodedStringDecodesWithKeysMovedAsBytes() throws Exception {
		RSAKeysUtils generator = new RSAKeysUtils();
		generator.generateKeys();

		// The sender holds only the public key and the receiver only the private one, so decoding
		// the umlaut text shows that both key encodings and the character handling survive the
		// transfer.
		RSAKeysUtils sender = new RSAKeysUtils();
		sender.setPublicKey(generator.getPublicKey());
		String encoded = sender.encodeString("Grüße");

		RSAKeysUtils receiver = new RSAKeysUtils();
		receiver.setPrivateKey(generator.getPrivateKey());
		assertEquals("Grüße", receiver.decodeString(encoded));
	}

	@Test
	void modulusIsBase64WithoutLeadingZero() throws Exception {
		RSAKeysUtils utils = new RSAKeysUtils();
		utils.generateKeys();
		byte[] modulus = StringBase64Utils.decode(utils.getModulusFromPublicKey(utils.getPublicKey()));

		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(utils.getPublicKey()));
		// An n-bit RSA modulus has its top bit set, so a sign-prefixed encoding would need n/8+1
		// bytes; exactly n/8 bytes means the leading zero was stripped.
		assertEquals(RSAKeysUtils.getKeyLen() / 8, modulus.length);
		assertEquals(key.getModulus(), new BigInteger(1, modulus));
	}
}
