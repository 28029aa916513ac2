package TorteBex;

/**
 * Evaluates named formulas against a statement.
 */
public interface FormulaProvider {
	/**
	 * Evaluates the formula called name within ctx; a failure surfaces as an EncodingException.
	 */
	String evaluateFormula(String name, FormulaContext ctx) throws EncodingException;
}
