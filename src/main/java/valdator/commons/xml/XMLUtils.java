/*
 * DOM helpers: serializing a Document to text, and parsing XML from strings or readers with a
 * per-thread Xerces parser that skips external DTDs and entities. They also read and write node
 * text, collect attributes, and escape markup characters. buildXml writes a node's children back
 * as indented element text. Every parse overload ends in parseXML(Reader), and getValueFromNode is
 * the base for getValueFromNodeParsed and buildXml.
 */
package valdator.commons.xml;

import valdator.commons.string.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XMLUtils {
	public String getXMLFromDocument(Document xmlDocument) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(xmlDocument), new StreamResult(baos));
		// The bytes are decoded with the encoding the transformer declares in its output
		// properties, so the decoding matches what was written.
		return new String(baos.toByteArray(), transformer.getOutputProperty(OutputKeys.ENCODING));
	}

	public Document parseXML(String xmlString) throws Exception {
		return parseXML(xmlString, false);
	}

	public Document parseXML(String xmlString, boolean withFilter) throws Exception {
		StringUtils stringUtils = new StringUtils();
		if (withFilter) {
			xmlString = stringUtils.filterXmlChars(xmlString);
		}
		return parseXML(new StringReader(xmlString));
	}

	public Document parseXML(InputStreamReader isr) throws Exception {
		return parseXML((Reader) isr);
	}

	/**
	 * Each thread keeps one parser and reuses it. The Document has to be taken right after parse,
	 * before the same thread parses again.
	 */
	private static ThreadLocal<DOMParser> parsers = new ThreadLocal<DOMParser>() {
		@Override
		public DOMParser initialValue() {
			return new DOMParser();
		}
	};

	public Document parseXML(Reader reader) throws Exception {
		DOMParser theParser = parsers.get();
		// The features are set before every parse, turning off external DTD loading and external
		// general and parameter entities.
		theParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		theParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		theParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		theParser.parse(new InputSource(reader));
		return theParser.getDocument();
	}

	/**
	 * Concatenates the values of direct children only. Element children have a null value, which
	 * StringBuilder appends as "null": a text "a" followed by an element gives "anull".
	 */
	public String getValueFromNode(Node node) {
		StringBuilder sRet = new StringBuilder();
		NodeList nl = node.getChildNodes();
		Node subNode;

		int len = nl.getLength();
		for (int i = 0; i < len; i++) {
			subNode = nl.item(i);
			sRet.append(subNode.getNodeValue());
		}

		return sRet.toString();
	}

	/**
	 * Turns &gt;, &lt; and &amp; back into characters, reversing convertEntities.
	 */
	public String getValueFromNodeParsed(Node node) {
		String sRet = getValueFromNode(node);

		StringUtils stringUtils = new StringUtils();
		sRet = stringUtils.strReplace(sRet, "&gt;", ">");
		sRet = stringUtils.strReplace(sRet, "&lt;", "<");
		// &amp; is replaced last so "&amp;lt;" becomes "&lt;", not "<".
		sRet = stringUtils.strReplace(sRet, "&amp;", "&");

		return sRet;
	}

	/**
	 * With no children, a new text node carries the value. Otherwise every child's value is set;
	 * under DOM rules that has no effect on element children.
	 */
	public void setDirectValueFromNode(Node node, String value) {
		NodeList nodeList = node.getChildNodes();
		Node subNode;
		Text xmlText;

		int len = nodeList.getLength();
		if (len == 0) {
			xmlText = node.getOwnerDocument().createTextNode("text");
			xmlText.setNodeValue(value);
			node.appendChild(xmlText);
		} else {
			for (int i = 0; i < len; i++) {
				subNode = nodeList.item(i);
				subNode.setNodeValue(value);
			}
		}
	}

	/**
	 * Names are upper-cased as keys, so "id" and "ID" share one key and the later one read wins.
	 */
	public Hashtable getNodeAttributes(Node node) throws Exception {
		String nodeName;
		String nodeValue;

		Hashtable attributes = new Hashtable();
		NamedNodeMap nodeMap = node.getAttributes();
		int len = nodeMap.getLength();
		Node attrNode;
		for (int i = 0; i < len; i++) {
			attrNode = nodeMap.item(i);
			nodeValue = attrNode.getNodeValue();
			nodeName = attrNode.getNodeName();
			attributes.put(nodeName.toUpperCase(), nodeValue);
		}

		return attributes;
	}

	public String convertEntities(String s) {

		StringUtils stringUtils = new StringUtils();
		// & goes first so the entities added next are not escaped again: "a<b&c" becomes
		// "a&lt;b&amp;c".
		s = stringUtils.strReplace(s, "&", "&amp;");
		s = stringUtils.strReplace(s, "<", "&lt;");
		s = stringUtils.strReplace(s, ">", "&gt;");
		return s;
	}

	/**
	 * Writes each child as <name>value</name> on its own line. A child with element descendants
	 * instead gets an opening tag, a recursive call with two more spaces of indent, and a closing
	 * tag. Attributes are not written, and values are appended as read.
	 */
	public void buildXml(Node node, StringBuffer sBuffer, String indent) throws Exception {
		NodeList nl = node.getChildNodes();
		Node subNode;
		String nodeName;
		String value;
		if (nl != null) {
			int len = nl.getLength();
			for (int i = 0; i < len; i++) {
				subNode = nl.item(i);

				nodeName = subNode.getNodeName();
				sBuffer.append(indent + "<" + nodeName + ">");


				// an element with child elements is built in its turn
				value = subNode instanceof Element && ((Element) subNode).getElementsByTagName("*").getLength() > 0 ? null
						: getValueFromNode(subNode);
				if (value == null) {
					sBuffer.append("\n");
					buildXml(subNode, sBuffer, indent + "  ");
					sBuffer.append(indent + "</" + nodeName + ">\n");
				} else {
					sBuffer.append(value);
					sBuffer.append("</" + nodeName + ">\n");
				}
			}
		}
	}

}
