package TorteBex;

import java.sql.SQLException;

/**
 * Shuts embedded Derby down when the JVM exits.
 */
class DerbyShutdownHook extends Thread {
	private final DerbyDialect dialect;

	DerbyShutdownHook(DerbyDialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public void run() {
		// An SQLException from shutdown is dropped while the JVM exits.
		try {
			dialect.shutdown();
		} catch (SQLException e) {
		}
	}
}
