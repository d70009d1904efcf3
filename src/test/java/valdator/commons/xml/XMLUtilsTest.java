package valdator.commons.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class XMLUtilsTest {

	final XMLUtils xml = new XMLUtils();

	@Test
	void documentIsWrittenBackAsXml() throws Exception {
		Document doc = xml.parseXML("<order id=\"7\"><item>Äpfel &amp; Birnen</item><empty/></order>");
		String text = xml.getXMLFromDocument(doc);
		assertTrue(text.contains("<order id=\"7\"><item>Äpfel &amp; Birnen</item><empty/></order>"), text);
		assertEquals("Äpfel & Birnen", xml.parseXML(text).getElementsByTagName("item").item(0).getTextContent());
	}

	@Test
	void parsesReadsAndSetsValues() throws Exception {
		Document doc = xml.parseXML("<a><b Name=\"x\" name=\"y\" other=\"z\">1 &lt; 2</b><c/></a>\u0001", true);
		Node b = doc.getElementsByTagName("b").item(0);
		assertEquals("1 < 2", xml.getValueFromNode(b));
		assertEquals(Map.of("NAME", "y", "OTHER", "z").get("OTHER"), xml.getNodeAttributes(b).get("OTHER"));
		assertEquals(2, xml.getNodeAttributes(b).size());
		assertThrows(Exception.class, () -> xml.parseXML("<a/>\u0001"));

		Node c = doc.getElementsByTagName("c").item(0);
		xml.setDirectValueFromNode(c, "new");
		xml.setDirectValueFromNode(b, "replaced");
		assertEquals("new", xml.getValueFromNode(c));
		assertEquals("replaced", xml.getValueFromNode(b));

		Document fromReader = xml.parseXML(new InputStreamReader(new ByteArrayInputStream("<r>t&amp;lt;</r>".getBytes("UTF-8")), "UTF-8"));
		assertEquals("t&lt;", xml.getValueFromNode(fromReader.getDocumentElement()));
		assertEquals("t<", xml.getValueFromNodeParsed(fromReader.getDocumentElement()));
		assertEquals("a&lt;b&amp;c&gt;", xml.convertEntities("a<b&c>"));

		StringBuffer sb = new StringBuffer();
		xml.buildXml(xml.parseXML("<r><x>1</x><y>2</y></r>").getDocumentElement(), sb, "  ");
		assertEquals("  <x>1</x>\n  <y>2</y>\n", sb.toString());
		StringBuffer nested = new StringBuffer();
		xml.buildXml(xml.parseXML("<r><a>1</a><b><c>2</c></b></r>").getDocumentElement(), nested, "");
		assertEquals("<a>1</a>\n<b>\n  <c>2</c>\n</b>\n", nested.toString());
	}

	@Test
	void externalDtdIsNotLoaded() throws Exception {
		Document doc = xml.parseXML("<!DOCTYPE a SYSTEM \"http://127.0.0.1:9/none.dtd\"><a>ok</a>");
		assertEquals("ok", doc.getDocumentElement().getTextContent());
	}

	@Test
	void xpathQueriesAndContext() throws Exception {
		String text = "<shop xmlns:p=\"urn:price\"><item><name>pen</name><p:price>2.5</p:price></item>"
				+ "<item><name>ink</name><p:price>x</p:price></item></shop>";
		XPathExtractor x = new XPathExtractor(new ByteArrayInputStream(text.getBytes("UTF-8")), Map.of("p", "urn:price"));
		assertEquals("pen", x.getString("/shop/item[1]/name"));
		assertEquals(2.5, x.getDouble("/shop/item[1]/p:price"));
		assertNull(x.getDouble("/shop/item[2]/p:price"));
		assertEquals(2L, x.getLong("/shop/item[1]/p:price"));
		assertEquals(Boolean.TRUE, x.getBoolean("count(/shop/item) = 2"));
		assertEquals(2, x.getNodes("//item").getLength());
		assertEquals("", x.get("/shop/none"));

		x.enter(x.getNode("/shop/item[2]"));
		assertEquals("ink", x.getString("name"));
		x.leave();
		assertEquals("", x.getString("name"));
		assertThrows(XPathExpressionException.class, () -> x.getString("/shop/q:price"));
		assertThrows(IllegalArgumentException.class, () -> x.registerFunction("q", "f", 1, args -> null));
	}

	@Test
	void joinAndFirstFunctions() throws Exception {
		String text = "<r><a>1</a><a>2</a><a>3</a><c>third</c></r>";
		DefaultXPathExtractor x = new DefaultXPathExtractor(new ByteArrayInputStream(text.getBytes("UTF-8")));
		assertEquals("1, 2, 3", x.getString("ac:join(/r/a, ', ')"));
		assertEquals("", x.getString("ac:join(/r/none, ', ')"));
		assertEquals("third", x.getString("ac:first(/r/none, /r/c, /r/a)"));
		assertEquals("1", x.getString("ac:first(/r/a)"));
	}
}
