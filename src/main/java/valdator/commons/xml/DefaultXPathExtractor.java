/*
 * Adds two XPath functions under the namespace bound to prefix ac. ac:join(nodes, sep)
 * concatenates the nodes' text with the separator. ac:first, registered with arity -1 so it takes
 * any number of node-sets, returns the first node of the first non-empty set. The namespace is
 * registered before the functions because registerFunction needs the prefix bound.
 */
package valdator.commons.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DefaultXPathExtractor extends XPathExtractor {
	private static final XPathFunction join = new XPathFunction() {
		@Override
		public Object evaluate(List args) throws XPathFunctionException {
			// Expects a node-set and then a string; other types fail the cast. Three nodes "a",
			// "b" and "c" with "," give "a,b,c"; an empty set gives "".
			NodeList items = (NodeList) args.get(0);
			String separator = (String) args.get(1);

			boolean first = true;
			int len = items.getLength();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; ++i) {
				if (first) {
					first = false;
				} else {
					sb.append(separator);
				}
				Node item = items.item(i);
				sb.append(item.getTextContent());
			}
			return sb.toString();
		}
	};

	private static final XPathFunction first = new XPathFunction() {
		@Override
		public Object evaluate(List args) throws XPathFunctionException {
			for (Object arg : args) {
				NodeList items = (NodeList) arg;
				// item(0) is null for an empty set, so the scan moves on; if every set is empty
				// the result is null.
				Object value = items.item(0);
				if (value != null) {
					return value;
				}
			}
			return null;
		}
	};

	public DefaultXPathExtractor(InputStream is)
			throws ParserConfigurationException, SAXException, IOException {
		this(is, null);
	}

	public DefaultXPathExtractor(InputStream is, Map<String, String> namespaceURIs)
			throws ParserConfigurationException, SAXException, IOException {
		super(is, namespaceURIs);

		registerNamespace("ac", "http://valdator.com/xpath/1.0");
		registerFunction("ac", "join", 2, join);
		registerFunction("ac", "first", -1, first);
	}
}
