package TorteBex;

/** A required parameter of a cipher call is null. */
public class NullParameterException extends CryptoException {
	public NullParameterException(String paramName) {
		// The message names the parameter, e.g. "Parameter cannot be null: key.".
		super("Parameter cannot be null: " + paramName + ".");
	}
}
