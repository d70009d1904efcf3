/*
 * Checks environment lookup and the replacement of an ip tag with the resolved address of the
 * named host.
 */
package valdator.commons.system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SystemToolsTest {

	@Test
	void readsEnvironmentValues() throws Exception {
		SystemTools tools = new SystemTools();
		assertEquals(System.getenv("PATH"), tools.getEnv("PATH"));
		assertNull(tools.getEnv("NO_SUCH_VARIABLE_SET_HERE"));
		// Only exact names match: PAT is not found even though PATH is set.
		assertNull(tools.getEnv("PAT"));
	}

	@Test
	void replacesFirstIpTag() {
		SystemTools tools = new SystemTools();
		assertEquals("http://127.0.0.1:8080/x", tools.replaceIp("http://${ip:localhost}:8080/x"));
		// Only the first tag is replaced, and the tag name matches in either case.
		assertEquals("a127.0.0.1b${IP:localhost}", tools.replaceIp("a${IP:localhost}b${IP:localhost}"));
		// An unresolvable host is replaced by nothing.
		assertEquals("ab", tools.replaceIp("a${IP:no.such.host.invalid}b"));
		assertEquals("no tag", tools.replaceIp("no tag"));
	}
}
