package TorteBex;

/**
 * The parser base of a worksheet part: element names come without their prefix.
 */
public abstract class WorksheetPartParser extends XmlHandlerBase {
    /** In endElement: an attribute of the element being closed. */
    public String getSavedAttribute(String name) {
        return getAttribute(name);
    }

    /** Parses the part that the options carry. */
    public void setWriteOptions(WorksheetPartSource options) {
        // Null options or null data are ignored: nothing is parsed and no handler is called.
        if (options != null && options.data != null) {
            parse(options.data);
        }
    }
}
