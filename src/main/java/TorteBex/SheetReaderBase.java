package TorteBex;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A pull reader of one XML part of a workbook package (the source, an open ZipFile): each
 * parser.next() reads one step of the part and calls startElement or endElement. Character data
 * is added to textBuffer, still XML-escaped as in the file, while collecting is true.
 */
abstract class SheetReaderBase {
    protected final ParseContext context;
    protected final Object source;
    protected final Parser parser = new Parser();
    protected final Attributes attributes = new Attributes();
    protected final StringBuilder textBuffer = new StringBuilder();
    protected boolean collecting = false;
    private XMLStreamReader xml;

    protected SheetReaderBase(ParseContext context, Object source) {
        this.context = context;
        this.source = source;
    }

    public void startElement(String uri, String localName, String name, boolean hasAttributes) {
    }

    public void endElement(String uri, String localName, String name, boolean hasAttributes) {
    }

    class Parser {
        /** Starts reading the part at that path in the package, such as xl/worksheets/sheet1.xml. */
        void open(String partPath) {
            // The source must be a ZipFile; any other object fails here with ClassCastException.
            ZipFile zip = (ZipFile)source;
            ZipEntry entry = zip.getEntry(partPath);
            if (entry == null) {
                // A missing part is an error here, while SheetReader.entry returns null for one.
                throw new SpreadsheetException(552, "The part " + partPath + " is not in the workbook " + zip.getName() + ".");
            }
            try {
                xml = context.factory.createXMLStreamReader(zip.getInputStream(entry));
            } catch (IOException | XMLStreamException e) {
                throw new SpreadsheetException(552, "Unable to read " + partPath + ": " + e.getMessage());
            }
        }

        /** Reads one step of the part; false once the part has ended. */
        boolean next() {
            try {
                // Also false before open, when there is no reader yet.
                if (xml == null || !xml.hasNext()) {
                    return false;
                }
                switch (xml.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        // Element events go to the subclass hooks; end tags always pass
                        // hasAttributes as false.
                        startElement(xml.getNamespaceURI(), xml.getLocalName(), qualifiedName(), xml.getAttributeCount() > 0);
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        endElement(xml.getNamespaceURI(), xml.getLocalName(), qualifiedName(), false);
                        break;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    // Whitespace-only text is kept too, so spaces inside a value survive.
                    case XMLStreamConstants.SPACE:
                        if (collecting) {
                            // Escaped again so the buffer holds text as in the file; e.g. a < b
                            // becomes a &lt; b.
                            textBuffer.append(ExcelFormatUtils.escapeXml(xml.getText()));
                        }
                        break;
                    default:
                        // Comments, processing instructions and other events are skipped but still
                        // count as a step.
                        break;
                }
                return true;
            } catch (XMLStreamException e) {
                throw new SpreadsheetException(552, "The worksheet XML is not valid: " + e.getMessage());
            }
        }

        private String qualifiedName() {
            String prefix = xml.getPrefix();
            // prefix:local when the element has a prefix, e.g. x:row; otherwise only the local
            // name.
            return prefix == null || prefix.length() == 0 ? xml.getLocalName() : prefix + ":" + xml.getLocalName();
        }
    }

    class Attributes {
        /** An attribute of the element being started, "" when absent. */
        String getAttribute(String name) {
            // A null namespace matches the attribute by its local name only.
            String value = xml.getAttributeValue(null, name);
            // Absent and empty attributes read the same.
            return value == null ? "" : value;
        }
    }
}
