package TorteBex;

/**
 * An Excel error value (#VALUE!, #REF! ...). Instances are singletons compared by identity.
 */
public final class ErrorValue {
    public static final ErrorValue VALUE = new ErrorValue("#VALUE!");
    public static final ErrorValue VALUE_ERROR = VALUE;
    public static final ErrorValue INVALID_VALUE = VALUE;
    public static final ErrorValue REF_ERROR = new ErrorValue("#REF!");
    public static final ErrorValue INVALID_REFERENCE = REF_ERROR;
    public static final ErrorValue NUM = new ErrorValue("#NUM!");
    public static final ErrorValue DIV0 = new ErrorValue("#DIV/0!");
    public static final ErrorValue NAME = new ErrorValue("#NAME?");
    public static final ErrorValue NA = new ErrorValue("#N/A");
    public static final ErrorValue NULL = new ErrorValue("#NULL!");
    /** An array of several values shown in one cell. */
    public static final ErrorValue MULTIPLE = new ErrorValue("#VALUE!");
    /** Evaluation failed; the engine holds the error. */
    public static final ErrorValue BLANK = new ErrorValue("");
    /** An empty cell or a circular reference. */
    public static final ErrorValue EMPTY = new ErrorValue("");

    private static final ErrorValue[] CODES = { VALUE, REF_ERROR, NUM, DIV0, NAME, NA, NULL };

    private final String message;

    private ErrorValue(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The error of that text ("#N/A"), or null. */
    public static ErrorValue fromText(String text) {
        for (ErrorValue e : CODES) {
            if (e.message.equalsIgnoreCase(text)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return message;
    }
}
