package TorteBex;

/**
 * Receives the rows a script statement produces.
 */
public interface RowHandler {
	/**
	 * Called once for each row the statement produces.
	 */
	void onRow(EvaluationContext ctx, DataRow row) throws EncodingException;
}
