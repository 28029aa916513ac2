package TorteBex;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads a 207 Multi-Status reply (RFC 4918 section 13) as it arrives: each response element is
 * handled once it is complete. Its properties go into the owner's properties, the namespaces seen
 * into its namespaces and, while the owner collects resources, the resource into its resources.
 * Chunks come as one char per byte and are decoded as the document declares.
 */
public class ResponseCollector {
	/**
	 * Group 1 is the root's prefix with its colon, reused to build the matching end tag.
	 */
	private static final Pattern ROOT = Pattern.compile("<([\\w.-]+:)?multistatus\\b[^>]*>");
	private static final Pattern RESPONSE_END = Pattern.compile("</([\\w.-]+:)?response\\s*>");

	private final DavResource owner;
	private final StringBuilder buffer = new StringBuilder();
	private String rootStart;
	private String rootEnd;

	public ResponseCollector(DavResource owner, Object context) {
		this.owner = owner;
	}

	public void clear() {
		buffer.setLength(0);
		// rootEnd is left as is. It is reassigned whenever rootStart is found again, before any
		// use.
		rootStart = null;
	}

	/** Called before each request. */
	public void start() {
		clear();
	}

	public void feed(String chunk) throws CompressionException {
		buffer.append(chunk);
		if (rootStart == null) {
			Matcher m = ROOT.matcher(buffer);
			if (!m.find()) {
				return;
			}
			// Everything through the root start tag, prolog included, is prepended to each
			// response, so each parses alone with the root's namespace declarations. For example,
			// <D:multistatus xmlns:D="DAV:"> gives rootEnd </D:multistatus>.
			rootStart = buffer.substring(0, m.end());
			rootEnd = "</" + (m.group(1) == null ? "" : m.group(1)) + "multistatus>";
			buffer.delete(0, m.end());
		}
		Matcher m = RESPONSE_END.matcher(buffer);
		while (m.find()) {
			// A response still open at the end of the buffer waits for more chunks.
			String document = rootStart + buffer.substring(0, m.end()) + rootEnd;
			buffer.delete(0, m.end());
			// A fresh matcher is needed, since the old one indexes text that was just deleted.
			m = RESPONSE_END.matcher(buffer);
			Element root;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				// With DOCTYPE refused, the reply cannot declare entities or point to external
				// ones.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				root = factory.newDocumentBuilder()
						.parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.ISO_8859_1)))
						.getDocumentElement();
			} catch (Exception e) {
				throw new CompressionException(101, "Invalid XML in the server's response: " + e.getMessage());
			}
			addNamespaces(root);
			for (Element response : children(root, "response")) {
				readResponse(response);
			}
		}
	}

	private void readResponse(Element response) {
		String href = text(first(response, "href"));
		String[] info = new String[] {"", "", "", "", ""};
		// Indexes 0 to 3 of info follow these names. Index 4 is "collection" or "".
		String[] names = new String[] {"getlastmodified", "creationdate", "displayname", "getcontenttype"};
		for (Element propstat : children(response, "propstat")) {
			String status = text(first(propstat, "status"));
			for (Element prop : children(propstat, "prop")) {
				addNamespaces(prop);
				for (Element property : children(prop, null)) {
					String name = property.getLocalName();
					owner.getProperties().addElement(new DavProperty(TextUtil.nullToEmpty(property.getNamespaceURI()),
							name, 0, status, value(property), ""));
					// A status such as "HTTP/1.1 200 OK" passes. Only DAV: properties in a 2xx
					// propstat fill info, while every property goes to the owner's properties.
					boolean ok = status.indexOf(" 2") > 0 && "DAV:".equals(property.getNamespaceURI());
					for (int i = 0; ok && i < names.length; i++) {
						if (names[i].equals(name)) {
							info[i] = text(property);
						}
					}
					if (ok && name.equals("resourcetype") && first(property, "collection") != null) {
						info[4] = "collection";
					}
				}
			}
		}
		if (owner.collectResources) {
			owner.addResource(href, info[0], info[1], info[2], info[3], info[4]);
		}
	}

	private void addNamespaces(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			if (attr.getName().equals("xmlns") || attr.getName().startsWith("xmlns:")) {
				// The default namespace is recorded under the prefix "xmlns".
				String prefix = attr.getName().equals("xmlns") ? "xmlns" : attr.getLocalName();
				boolean known = false;
				for (Object o : owner.namespaces) {
					DavNamespace ns = (DavNamespace) o;
					known |= ns.getUri().equals(attr.getValue()) && ns.getPrefix().equals(prefix);
				}
				if (!known) {
					owner.namespaces.add(new DavNamespace(attr.getValue(), prefix));
				}
			}
		}
	}

	/** The text of a simple property, or the XML of a structured one. */
	private static String value(Element property) {
		if (children(property, null).length == 0) {
			return text(property);
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			// Children are serialized one at a time, so text between elements is kept too.
			for (Node n = property.getFirstChild(); n != null; n = n.getNextSibling()) {
				t.transform(new DOMSource(n), new StreamResult(out));
			}
			return out.toString().trim();
		} catch (Exception e) {
			return text(property);
		}
	}

	private static String text(Element element) {
		return element == null ? "" : element.getTextContent().trim();
	}

	private static Element first(Element parent, String localName) {
		Element[] found = children(parent, localName);
		return found.length > 0 ? found[0] : null;
	}

	/** The child elements with this local name, or all of them for null. */
	private static Element[] children(Element parent, String localName) {
		java.util.ArrayList<Element> list = new java.util.ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Children are matched by local name in any namespace, so href and D:href are alike.
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list.toArray(new Element[0]);
	}
}
