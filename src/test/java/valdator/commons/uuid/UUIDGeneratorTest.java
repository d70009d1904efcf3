/*
 * Draws 10000 ids from UUIDGenerator.get and checks that each is lower-case 8-4-4-4-12 hex and
 * that none repeats.
 */
package valdator.commons.uuid;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UUIDGeneratorTest {

	@Test
	void generatesDistinctLowerCaseUuids() {
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 10000; i++) {
			String u = UUIDGenerator.get();
			assertEquals(u.toLowerCase(), u);
			assertTrue(u.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"), u);
			assertTrue(seen.add(u));
		}
	}
}
