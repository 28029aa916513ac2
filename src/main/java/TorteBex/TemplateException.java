package TorteBex;

/**
 * An element that a template may not hold where it stands; the message gives the element's line.
 */
public class TemplateException extends EncodingException {
	private final TemplateElement element;

	public TemplateException(String keyword, String message, TemplateElement element) {
		super(keyword, (element == null) ? message : message + " (line " + element.line + ")");
		this.element = element;
	}

	public TemplateElement getElement() {
		return element;
	}
}
