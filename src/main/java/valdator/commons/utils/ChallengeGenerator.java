/*
 * Fills a new array from one SecureRandom shared by all callers; length 0 gives an empty array and
 * a negative length throws.
 */
package valdator.commons.utils;

import java.security.SecureRandom;

public class ChallengeGenerator {

	private static SecureRandom random = new SecureRandom();

	/**
	 * @return length random bytes, a challenge for NTLM
	 */
	public static byte[] getChallenge(int length) {
		byte[] challenge = new byte[length];
		random.nextBytes(challenge);
		return challenge;
	}
}
