package TorteBex;

import java.sql.SQLException;

/**
 * The errors of a cache dialect's CREATE TABLE checks; the code is the error's vendor code.
 */
class DialectErrors {
	static SQLException create(int code) {
		String message;
		switch (code) {
		case 406:
			message = "An identity column must be the primary key.";
			break;
		case 407:
			message = "A table can have only one identity column.";
			break;
		case 408:
			message = "An identity column must be of type INTEGER.";
			break;
		case 409:
			message = "An identity column cannot be combined with other primary key columns.";
			break;
		default:
			message = "Cache dialect error " + code + ".";
		}
		// The code becomes the vendor error code, with no SQLState. Codes not listed get a generic
		// message.
		return new SQLException(message, null, code);
	}
}
