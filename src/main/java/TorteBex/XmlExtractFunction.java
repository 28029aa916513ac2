package TorteBex;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The function XML_EXTRACT: the text that an XPath selects in an XML text. The texts of several
 * nodes are joined by spaces; an XPath that selects nothing gives NULL, and one that computes a
 * value (count(//a)) gives that value.
 */
public class XmlExtractFunction extends ScalarFunction {
	public String getInfo() {
		return info("XML_EXTRACT(xml, xpath)", "Returns the text that the XPath selects in the XML text.", "XML");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("XML_EXTRACT", args, 2, 2);
		if (hasNull(args))
			return null;
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(args[0])));
		} catch (Exception e) {
			throw ErrorFactory.create("XML_EXTRACT", "XML_EXTRACT: the value is not valid XML: {0}", new Object[] { e.getMessage() });
		}
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			NodeList nodes;
			try {
				// Asking for a NODESET fails when the XPath yields a string, number or boolean.
				nodes = (NodeList) xpath.evaluate(args[1], doc, XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				// Not a node set: the XPath computes a string, number or boolean.
				xpath.compile(args[1]);
				return xpath.evaluate(args[1], doc);
			}
			// An empty node set gives NULL, not "".
			if (nodes.getLength() == 0)
				return null;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < nodes.getLength(); i++)
				sb.append(i > 0 ? " " : "").append(nodes.item(i).getTextContent());
			return sb.toString();
		} catch (XPathExpressionException e) {
			throw ErrorFactory.create("XML_EXTRACT", "XML_EXTRACT: invalid XPath ''{0}''.", new Object[] { args[1] });
		}
	}
}
