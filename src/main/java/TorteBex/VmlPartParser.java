package TorteBex;

/**
 * The parser base of a VML drawing part: element names come as written ("v:shape").
 */
public abstract class VmlPartParser extends XmlHandlerBase {
    protected VmlPartParser() {
        // Names stay prefixed, so handlers match "v:shape" and not "shape".
        qualifiedNames = true;
    }

    /** Capture is kept by offsets; getCapturedXml gives the whole element at its end. */
    protected void startCapture() {
    }

    protected String getCapturedXml() {
        return getElementXml();
    }
}
