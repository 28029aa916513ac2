package TorteBex;

/**
 * A script function: evaluates with the request's parameters into a result item.
 */
public interface FunctionEvaluator {
	/**
	 * Returns the result item for the request's parameters.
	 */
	ScriptVariable evaluate(EvaluationContext context, FunctionParams params) throws EncodingException;
}
