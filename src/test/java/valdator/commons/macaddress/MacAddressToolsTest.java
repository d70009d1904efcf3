/*
 * Compares MacAddressTools.getMacAddresses with the addresses Linux lists under /sys/class/net, in
 * any order.
 */
package valdator.commons.macaddress;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MacAddressToolsTest {

	@Test
	void readsAddressesOfTheMachinesInterfaces() throws Exception {
		List<String> expected = new java.util.ArrayList<>();
		for (File dir : new File("/sys/class/net").listFiles()) {
			String mac = Files.readString(dir.toPath().resolve("address")).trim();
			// Interfaces with no address or an all-zero one, such as loopback, are left out, and
			// colons become dashes to match the form the tool reports.
			if (!mac.isEmpty() && !mac.equals("00:00:00:00:00:00"))
				expected.add(mac.replace(':', '-'));
		}
		String[] found = new MacAddressTools().getMacAddresses();
		assertNotNull(found);
		assertEquals(expected.stream().sorted().collect(Collectors.toList()),
				Arrays.stream(found).sorted().collect(Collectors.toList()));
	}
}
