package TorteBex;

/**
 * Gives template elements their formatters.
 */
public class ElementSupport {
	/**
	 * Sets the formatter of an element that has none yet and whose keyword this library runs
	 * (rsb:else); the template engine sets the others.
	 */
	public static void prepare(TemplateElement element) throws TemplateException {
		// Null elements and elements that already have a formatter are left alone, so a second
		// call keeps the first formatter.
		if (element != null && element.formatter == null && "rsb:else".equals(element.name)) {
			element.formatter = new ElseFormatter(element);
		}
	}
}
