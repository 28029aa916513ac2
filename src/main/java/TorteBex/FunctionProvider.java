package TorteBex;

/**
 * Evaluates named formulas against a statement.
 */
public interface FunctionProvider {
	String evaluateFormula(String name, FunctionContext ctx) throws EncodingException;
}
