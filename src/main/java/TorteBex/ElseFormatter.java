package TorteBex;

import java.util.Enumeration;

/**
 * Implementation of the rsb:else formatter.
 */

public class ElseFormatter implements ElementFormatter {

	/**
	 * Element to format
	 */

	private TemplateElement element = null;


	/**
	 * Creates ElseFormatter instance
	 *
	 * @param element rsb:else element
	 * @throws TemplateException when element is invalid
	 */
	public ElseFormatter ( TemplateElement element ) throws TemplateException {

		this.element = element;

		// Check parent

		ElementSupport.prepare(this.element.getParent());

		// rsb:else is only valid under conditional formatters. The parent is prepared first so
		// that its formatter field is set before this check.
		if ( !(this.element.getParent().formatter instanceof ConditionFormatter) &&
				!(this.element.getParent().formatter instanceof ComparisonFormatter) &&
				!(this.element.getParent().formatter instanceof MatchFormatter) &&
				!(this.element.getParent().formatter instanceof TestFormatter) )
			throw new TemplateException("rsb:else", "rsb:else can not be used here.", this.element);

		if ( element.attributes != null && element.attributes.size() != 0 )
			throw new TemplateException("rsb:else", "rsb:else should not have any attributes.", this.element);
	}


	/**
	 * @see ElementFormatter#execute(EvaluationContext)
	  *  @param context evaluation context
	 *  @throws EncodingException on invalid state
	 */
	public void execute ( EvaluationContext context ) throws EncodingException {

		// The context is reset and given this element's line so errors are reported at the else
		// branch.
		context.reset();
		context.setLine(element.line);

		Enumeration i = element.getChildren().elements();

		while ( i.hasMoreElements() ) {

			TemplateElement el = (TemplateElement)i.nextElement();
			ElementFormatter formatter = (ElementFormatter)el.formatter;
			// Children without a formatter are skipped silently.
			if ( formatter != null )
				formatter.execute(context);
		}

	}

}
