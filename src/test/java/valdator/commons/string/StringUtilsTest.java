package valdator.commons.string;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StringUtilsTest {

	final StringUtils su = new StringUtils();

	@Test
	void replaceVariants() {
		assertEquals("XXdfedAADFENTBOXIIdgdfgIIdDFENTBOXx", su.strReplace("XXdfedAAdfentboxIIdgdfgIIddfentboxx", "dfentbox", "DFENTBOX"));
		assertEquals("--$$S1$$--", su.strReplace("--$$$$SA$$$$--", "$$SA$$", "S1"));
		assertEquals("ABA", su.strReplace("AAA", "AA", "AB"));
		assertEquals("aX", su.strReplace("aab", "ab", "X"));
		assertEquals("aX", su.strReplace("aaab", "aab", "X"));
		assertEquals("Grüße X", su.strReplace("Grüße Welt", "Welt", "X"));
		assertEquals("a-b", su.strReplace("a-b", "abc", "X"));
		assertNull(su.strReplace(null, "a", "b"));
		assertEquals("Hello X and X", su.str("Hello WORLD and world", "World", "X"));

		assertEquals("Hello X and world", su.strReplaceNew("Hello World and world", "World", "X", false));
		assertEquals("Hello X and X", su.strReplaceNew("Hello World and world", "world", "X", true));
		assertThrows(IllegalArgumentException.class, () -> su.strReplaceNew("a", "", "X", false));
		assertEquals("X-a-a", su.strReplaceFirst("a-a-a", "a", "X"));
		assertEquals("abc", su.strReplaceFirst("abc", "z", "X"));
	}

	@Test
	void trimsTokensAndPositions() {
		assertEquals("", su.strTrimRight(" ", " "));
		assertEquals("", su.strTrimLeft(" ", " "));
		assertEquals("e l v i s", su.strTrim("   e l v i s  "));
		assertEquals("mid----", su.strTrim("--mid----", "--"));
		assertArrayEquals(new String[] { "axx", "bx" }, su.getStringArrayFromString("xxaxx;xbx;xx", ";", true, "x", true));
		assertEquals("x\n\n", su.strTrimLeft("\n\nx\n\n", "\n"));
		assertEquals(List.of("a", "", "b", ""), su.tokenizer("a;;b;", ";"));
		assertEquals(List.of("a", "", "b"), StringReaderUtils.tokenizer("a;;b;", ";"));
		assertEquals("b", su.getStringFromPos("a;b;c", ";", 2));
		assertNull(su.getStringFromPos("a;b;c", ";", 4));
		assertEquals("a", su.getStringFromPos("a;b;c", ";", 1));
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			assertEquals("ab", su.strTrim("ab", ""));
			assertEquals("ab", su.strTrimRight("ab", ""));
		});
	}

	@Test
	void searchesRestartInsidePartialMatches() {
		assertEquals(2, su.getSubstrCount("aab-xaab", "ab"));
		assertEquals("a<<b>", su.getStringFrommTrenneRecursivr("<<a<<b>>c", "<<", ">", 1));
		assertEquals("c", su.getStringFrommTrenneRecursivr("[a[b]][c]", "[", "]", 2));
	}

	@Test
	void cdataStringKeepsTextInsideCdata() throws Exception {
		String xml = "<r><![CDATA[" + su.cdataString("a]]>b<!c") + "]]></r>";
		assertEquals("a]]>b<!c", DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement().getTextContent());
	}

	@Test
	void hexBase64AndStreams() throws Exception {
		assertEquals("00ff1a", su.toHexString(new byte[] { 0, (byte) 255, 26 }));
		assertArrayEquals(new byte[] { 0x1a }, StringUtils.hexToByte("1aF"));
		String encoded = su.encodeToBase64("Grüße");
		assertEquals("Grüße", su.decodeFromBase64(encoded));
		assertEquals("AAH/", su.encodeToBase64(new byte[] { 0, 1, (byte) 255 }));
		assertArrayEquals(new byte[] { 0, 1, (byte) 255 }, su.decodeFromBase64Bytes("AAH/"));
		assertTrue(su.isBase64("AAH/"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		su.encodeToBase64(new ByteArrayInputStream("stream".getBytes()), out);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		su.decodeFromBase64(new ByteArrayInputStream(out.toByteArray()), back);
		assertEquals("stream", back.toString());
		assertEquals("stream", su.streamToString(su.decodeFromBase64ToStream(su.encodeToBase64(new ByteArrayInputStream("stream".getBytes())))));

		assertEquals("Grüße", su.streamToString(new ByteArrayInputStream("Grüße".getBytes("ISO-8859-1")), "ISO-8859-1"));
		assertEquals("Grüße", StringUtils.toString(StringUtils.toStream("Grüße", "UTF-16"), "UTF-16"));
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		StringUtils.stream(new ByteArrayInputStream(new byte[100000]), copy, 1000);
		assertEquals(100000, copy.size());
	}

	@Test
	void charsetsAndFilters() throws Exception {
		String german = "Größere Änderungen für die Übersicht, außerdem Maße und Gewichte. ".repeat(20);
		assertEquals("UTF-8", su.getEncodingFromStream(new ByteArrayInputStream(german.getBytes("UTF-8"))));
		assertNull(su.getEncodingFromStream(new ByteArrayInputStream("plain ascii".getBytes("US-ASCII"))));

		assertEquals("a\tb\nc", su.filterXmlChars("a\u0000\tb\n\u0008c\uFFFF"));
		assertEquals("&uuml;ber &szlig;", su.replaceHtmlChars("über ß"));
		assertEquals("über ß", su.deReplaceHtmlChars("&uuml;ber &szlig;"));
		assertEquals("&quot;a&lt;b&gt;", su.encodeHtml("\"a<b>"));
		assertEquals("abc", su.strReplaceToFilename("a:b/c.."));
		assertEquals("a_b_c_", su.strReplaceToFilename("a?b*c.", "_"));
		assertEquals("ab", su.strReplaceToFilename("a\u0007b"));
	}

	@Test
	void systemCharsetIsChosenInDocumentedOrder(@TempDir Path home) throws Exception {
		System.setProperty("valdator.system.charset", "ISO-8859-15");
		try {
			assertEquals("ISO-8859-15", charsetSeenByFreshClass());

			System.setProperty("jboss.server.home.dir", home.toString());
			assertEquals("ISO-8859-15", charsetSeenByFreshClass());
			assertTrue(Files.readString(home.resolve("system.properties")).startsWith("valdator.system.charset="));
			Files.writeString(home.resolve("system.properties"), "valdator.system.charset=UTF-16\n");
			assertEquals("UTF-16", charsetSeenByFreshClass());
		} finally {
			System.clearProperty("valdator.system.charset");
			System.clearProperty("jboss.server.home.dir");
		}
		assertEquals(java.nio.charset.Charset.defaultCharset().name(), charsetSeenByFreshClass());
	}

	static String charsetSeenByFreshClass() throws Exception {
		URL classes = new File("target/classes").toURI().toURL();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader())) {
			return (String) loader.loadClass("valdator.commons.system.SystemProperties").getMethod("getCharsetName").invoke(null);
		}
	}
}
