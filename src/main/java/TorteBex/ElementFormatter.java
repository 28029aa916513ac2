package TorteBex;

/**
 * Runs one element of a template.
 */
public interface ElementFormatter {
	/**
	 * Failures surface as the unchecked EncodingException.
	 */
	void execute(EvaluationContext context) throws EncodingException;
}
