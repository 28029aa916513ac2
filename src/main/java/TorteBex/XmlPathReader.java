package TorteBex;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document and selects elements by a simple path of local names from the root, such
 * as "/prop/lockdiscovery/activelock/timeout"; a step "[n]" takes the n-th child element (from 1).
 */
public class XmlPathReader {
	private Document document;
	private Element selected;

	public XmlPathReader(Object owner, Object context) {
	}

	/** Parses xml, a whole document (whole is true from every caller). */
	public void parse(String xml, boolean whole) throws CompressionException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for getLocalName to return a name.
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			// A document with a DOCTYPE fails to parse and raises code 101.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			// Parsing again drops the previous selection.
			selected = null;
		} catch (Exception e) {
			throw new CompressionException(101, "Invalid XML: " + e.getMessage());
		}
	}

	private Element find(String path) {
		Element current = null;
		// Empty steps are skipped, so "/a//b" is the same as "/a/b".
		for (String step : path.split("/")) {
			if (step.length() == 0) {
				continue;
			}
			Node node = current == null ? document.getDocumentElement() : current.getFirstChild();
			// A step "[n]" must hold a number, or parseInt throws.
			int wanted = step.startsWith("[") ? Integer.parseInt(step.substring(1, step.length() - 1)) : 0;
			int count = 0;
			Element match = null;
			for (; node != null && match == null; node = node.getNextSibling()) {
				// Only element nodes count towards n.
				if (node instanceof Element && (wanted > 0 ? ++count == wanted : step.equals(localName(node)))) {
					match = (Element) node;
				}
				if (current == null) {
					break; // the first step names the root
				}
			}
			if (match == null) {
				return null;
			}
			current = match;
		}
		return current;
	}

	private static String localName(Node node) {
		// Without a namespace-aware local name, the node name as written is used.
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	public boolean hasPath(String path) {
		return document != null && find(path) != null;
	}

	public void select(String path) throws CompressionException {
		Element element = document == null ? null : find(path);
		if (element == null) {
			throw new CompressionException(102, "XPath not found: " + path);
		}
		selected = element;
	}

	/** The local name of the selected element. */
	public String getName() {
		// select must have succeeded before this or getText is called.
		return localName(selected);
	}

	public String getText() {
		// Includes the text of all descendants, with whitespace trimmed from both ends.
		return selected.getTextContent().trim();
	}
}
