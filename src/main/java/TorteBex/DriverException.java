package TorteBex;

import java.sql.SQLException;

/**
 * The error the driver reports to JDBC callers; it carries only a message.
 */
public class DriverException extends SQLException {
	public DriverException(String message) {
		// SQLState stays null and the vendor code 0.
		super(message);
	}
}
