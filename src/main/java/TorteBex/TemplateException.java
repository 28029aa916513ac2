package TorteBex;

/**
 * An element that a template may not hold where it stands; the message gives the element's line.
 */
public class TemplateException extends EncodingException {
	public TemplateException(String keyword, String message, TemplateElement element) {
		// A null element leaves the message unchanged, with no line suffix.
		super(keyword, (element == null) ? message : message + " (line " + element.line + ")");
	}
}
