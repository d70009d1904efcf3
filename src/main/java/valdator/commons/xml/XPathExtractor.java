/*
 * Parses an XML stream into a namespace-aware DOM and evaluates XPath expressions against a stack
 * of context items, with the document at the bottom. enter pushes an item to evaluate against,
 * leave pops it and current peeks at it, so nested reads must pair enter with leave. Namespace
 * prefixes and custom functions live in maps that the constructor wires into the XPath object, so
 * later registrations still affect later expressions. The typed getters compile their expression
 * on every call.
 */
package valdator.commons.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XPathExtractor {
	/**
	 * Holds the parsed Document at first; once that is popped, current throws EmptyStackException.
	 */
	private final Stack<Object> context = new Stack<Object>();
	private final XPath xpath = XPathFactory.newInstance().newXPath();
	/**
	 * Copied from the caller's map, so registrations never touch the caller's map.
	 */
	private final Map<String,String> prefixToUri;
	/**
	 * Keyed as namespaceURI_localName_arity, for example uri_join_2; an arity of -1 marks a
	 * function that takes any argument count.
	 */
	private final Map<String,XPathFunction> functions = new HashMap<String,XPathFunction>();

	public XPathExtractor(InputStream is)
			throws ParserConfigurationException, SAXException, IOException {
		this(is, null);
	}

	public XPathExtractor(InputStream is, Map<String,String> namespaceURIs)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// External entities and external DTD loading are off, so parsing reads only the given
		// stream.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);
		// normalize merges adjacent text nodes, so each run of text is a single node.
		doc.getDocumentElement().normalize();

		context.push(doc);

		if (namespaceURIs == null) {
			prefixToUri = new HashMap<String,String>();
		} else {
			prefixToUri = new HashMap<String,String>(namespaceURIs);
		}

		// Only getNamespaceURI takes part in resolving prefixes. It reads prefixToUri at lookup
		// time, and an unknown prefix yields null.
		xpath.setNamespaceContext(new NamespaceContext() {
			@Override
			public Iterator getPrefixes(String namespaceURI) {
				return null;
			}

			@Override
			public String getPrefix(String namespaceURI) {
				return null;
			}

			@Override
			public String getNamespaceURI(String prefix) {
				return prefixToUri.get(prefix);
			}
		});
		// functions are looked up by exact arity first, then as variadic (-1)
		xpath.setXPathFunctionResolver(new XPathFunctionResolver() {
			@Override
			public XPathFunction resolveFunction(QName functionName, int arity) {
				XPathFunction function = functions.get(functionName.getNamespaceURI() + "_" + functionName.getLocalPart() +
						"_" + arity);
				if (function == null) {
					function = functions.get(functionName.getNamespaceURI() + "_" + functionName.getLocalPart() + "_-1");
				}
				return function;
			}
		});
	}

	public void registerNamespace(String prefix, String namespace) {
		prefixToUri.put(prefix, namespace);
	}

	/**
	 * The prefix must be registered first, because the key stores the namespace URI rather than
	 * the prefix.
	 */
	public void registerFunction(String prefix, String name, int arity, XPathFunction function) {
		String namespace = prefixToUri.get(prefix);
		if (namespace == null) {
			throw new IllegalArgumentException("Unknown namespace prefix " + prefix);
		}
		functions.put(namespace + "_" + name + "_" + arity, function);
	}

	/**
	 * The item is the context for every later expression until leave, for example a Node from
	 * getNode.
	 */
	public void enter(Object item) {
		context.push(item);
	}

	public Object leave() {
		return context.pop();
	}

	public Object current() {
		return context.peek();
	}

	public String get(String expr) throws XPathExpressionException {
		return getString(expr);
	}

	/**
	 * XPath string conversion turns an empty result into "", not null.
	 */
	public String getString(String expr) throws XPathExpressionException {
		return xpath.compile(expr).evaluate(current());
	}

	/**
	 * A NaN result, as for non-numeric text or a missing node, becomes null.
	 */
	public Double getDouble(String expr) throws XPathExpressionException {
		Number number = getNumber(expr);
		if (number != null) {
			double value = number.doubleValue();
			if (!Double.isNaN(value)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * NaN is not filtered here: its longValue is 0, so a missing node reads as 0, and 3.9
	 * truncates to 3.
	 */
	public Long getLong(String expr) throws XPathExpressionException {
		Number number = getNumber(expr);
		if (number != null) {
			return number.longValue();
		}
		return null;
	}

	public Number getNumber(String expr) throws XPathExpressionException {
		return (Number) xpath.compile(expr).evaluate(
				current(),
				XPathConstants.NUMBER);
	}

	public Boolean getBoolean(String expr) throws XPathExpressionException {
		return (Boolean) xpath.compile(expr).evaluate(
				current(),
				XPathConstants.BOOLEAN);
	}

	/**
	 * Returns the first match in document order, or null when nothing matches.
	 */
	public Node getNode(String expr) throws XPathExpressionException {
		return (Node) xpath.compile(expr).evaluate(
				current(),
				XPathConstants.NODE);
	}

	public NodeList getNodes(String expr) throws XPathExpressionException {
		return (NodeList) xpath.compile(expr).evaluate(
				current(),
				XPathConstants.NODESET);
	}
}
