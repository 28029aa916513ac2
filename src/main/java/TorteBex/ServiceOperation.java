package TorteBex;

public interface ServiceOperation {
	/**
	 * Failures surface as EncodingException.
	 */
	void execute(OperationContext props) throws EncodingException;

	String getDescription();
}
