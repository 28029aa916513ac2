package TorteBex;

public interface OperationCallback {
	/**
	 * Receives each row the handler run by runCommand outputs.
	 */
	void finish(ValueItem row) throws EncodingException;
}
