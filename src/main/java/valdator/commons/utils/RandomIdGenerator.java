/*
 * Creates random identifiers from 130 secure random bits written in base 32, so each is at most 26
 * characters long.
 */
package valdator.commons.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RandomIdGenerator {

	private static SecureRandom random = new SecureRandom();

	public static String createId() {
		return new BigInteger(130, random).toString(32);
	}
}
