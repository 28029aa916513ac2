package TorteBex;

import java.sql.SQLSyntaxErrorException;
import java.text.MessageFormat;

/**
 * Raises the SQL engine's errors.
 */
class SqlErrors {
	/**
	 * Always throws: the message is formatted with the arguments ({0}, {1} ...).
	 */
	static void raise(String code, String message, Object[] args) throws SQLSyntaxErrorException {
		// The code becomes the SQLState. Without arguments the message is used as is, so
		// MessageFormat quote rules apply only when arguments are given.
		throw new SQLSyntaxErrorException(args == null || args.length == 0 ? message : MessageFormat.format(message, args), code);
	}
}
