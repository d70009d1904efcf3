/*
 * Tests EAN-13 validation and check digit computation.
 */
package valdator.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EanCheckTest {

	@Test
	void checksValidAndInvalidEans() throws Exception {
		assertTrue(EanCheck.check("0000100738896"));
		assertFalse(EanCheck.check("0000100738897"));
		assertFalse(EanCheck.check("00001007388"));
		// With weights 1 and 3 alternating over the 12 digits, 1+21+3+24+8+27 = 84, and 10 minus 4
		// gives the check digit 6.
		assertEquals(6, EanCheck.getCheckSum("000010073889"));
	}

	@Test
	void checkSumRefusesWrongLength() {
		Exception e = assertThrows(Exception.class, () -> EanCheck.getCheckSum("0000109738988"));
		assertTrue(e.getMessage().contains("has not 12 Chars"));
	}
}
