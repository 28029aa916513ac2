package TorteBex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Pulls one XML part of a workbook package (a file path or the package bytes) step by step,
 * calling startElement and endElement; character data is gathered, entity-escaped, into textBuffer
 * while collecting is set.
 */
abstract class SheetReaderBase {
    protected final ParseContext context;
    protected final Object source;
    protected final Parser parser = new Parser();
    protected final Attributes attributes = new Attributes();
    protected StringBuilder textBuffer = new StringBuilder();
    protected boolean collecting;

    protected SheetReaderBase(ParseContext context, Object source) {
        this.context = context;
        this.source = source;
    }

    public void startElement(String uri, String localName, String name, boolean hasAttributes) {
    }

    public void endElement(String uri, String localName, String name, boolean hasAttributes) {
    }

    /** The bytes of a part of the package, or null. */
    static byte[] readPart(Object source, String path) {
        try {
            byte[] zip = source instanceof byte[] ? (byte[]) source : Files.readAllBytes(Paths.get(source.toString()));
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                ZipEntry e;
                while ((e = in.getNextEntry()) != null) {
                    if (e.getName().equals(path)) {
                        return in.readAllBytes();
                    }
                }
            }
            return null;
        } catch (IOException e) {
            throw new AuthException(501, "Unable to read " + path + ": " + e.getMessage());
        }
    }

    /** The attributes of the element being started. */
    class Attributes {
        public String getAttribute(String name) {
            XMLStreamReader r = parser.reader;
            if (r == null || r.getEventType() != XMLStreamConstants.START_ELEMENT) {
                return "";
            }
            for (int i = 0; i < r.getAttributeCount(); i++) {
                String prefix = r.getAttributePrefix(i);
                String qname = (prefix == null || prefix.isEmpty() ? "" : prefix + ":") + r.getAttributeLocalName(i);
                if (qname.equals(name)) {
                    return r.getAttributeValue(i);
                }
            }
            return "";
        }
    }

    /** Steps through one part. */
    class Parser {
        XMLStreamReader reader;

        public void open(String partPath) {
            byte[] data = readPart(source, partPath);
            if (data == null) {
                throw new AuthException(553, "The part " + partPath + " is missing.");
            }
            try {
                reader = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(data));
            } catch (XMLStreamException e) {
                throw new AuthException(501, e.getMessage());
            }
        }

        /** Handles the next event; false at the end of the part. */
        public boolean next() {
            try {
                if (reader == null || !reader.hasNext()) {
                    return false;
                }
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    startElement(reader.getNamespaceURI(), reader.getLocalName(), qname(), reader.getAttributeCount() > 0);
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    endElement(reader.getNamespaceURI(), reader.getLocalName(), qname(), false);
                } else if ((event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) && collecting) {
                    textBuffer.append(ExcelFormatUtils.escapeXml(reader.getText()));
                }
                return event != XMLStreamConstants.END_DOCUMENT;
            } catch (XMLStreamException e) {
                throw new AuthException(501, e.getMessage());
            }
        }

        private String qname() {
            String p = reader.getPrefix();
            return (p == null || p.isEmpty() ? "" : p + ":") + reader.getLocalName();
        }
    }
}
