package TorteBex;

/**
 * The parser base of the styles part: attribute gives a value as written, getText the whole
 * markup of the element being closed.
 */
public abstract class StylesPartParser extends XmlHandlerBase {
    protected String attribute(String name) {
        return getAttribute(name);
    }

    /**
     * Same as attribute: both return the value as getAttribute gives it.
     */
    protected String rawAttribute(String name) {
        return getAttribute(name);
    }

    @Override
    protected String getText() {
        // The full markup of the element, not only its text content.
        return getElementXml();
    }

    /** Capture is kept by offsets, so there is nothing to clear. */
    protected void clearText() {
    }
}
