/*
 * Draws every choice from one shared SecureRandom, using four character sets that leave out l, I,
 * O, 0 and 1. The result is a char array.
 */
package valdator.commons.utils;

import java.security.SecureRandom;

public class CreatePassword {

	private static final String[] CLASSES = { "abcdefghijkmnopqrstuvwxyz", "ABCDEFGHJKLMNPQRSTUVWXYZ", "23456789", "!$%&()*+-.:;=?@_" };

	private static SecureRandom random = new SecureRandom();

	/**
	 * @return a random password of the given length that mixes lower and upper case letters,
	 *         digits and special characters, each at least once when the length allows it
	 */
	public static char[] generateStrongPassword(int length) {
		char[] pw = new char[length];
		for (int i = 0; i < length; i++) {
			// Positions 0 to 3 take the four sets in order and later ones a random set. So length
			// 6 gives one of each plus two from any set, while length 2 gives only a lower and an
			// upper case letter.
			String chars = CLASSES[i < CLASSES.length ? i : random.nextInt(CLASSES.length)];
			pw[i] = chars.charAt(random.nextInt(chars.length()));
		}
		// shuffle, so the class of a position can not be told
		for (int i = length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			char c = pw[i];
			pw[i] = pw[j];
			pw[j] = c;
		}
		return pw;
	}
}
