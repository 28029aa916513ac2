package TorteBex;

/**
 * The parser base of a VML drawing part: element names come as written ("v:shape").
 */
public abstract class XmlParserBase extends XmlHandlerBase {
    protected XmlParserBase() {
        qualifiedNames = true;
    }

    /** Capture is kept by offsets; getCapturedXml gives the whole element at its end. */
    protected void startCapture() {
    }

    protected String getCapturedXml() {
        return getElementXml();
    }
}
