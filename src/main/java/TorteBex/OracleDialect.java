/*
 * Standard SQL dialect that reports the Oracle JDBC driver class and whose createDriver returns a
 * new OracleDialect.
 */
package TorteBex;

class OracleDialect extends StandardSqlDialect {
	public static final String DRIVER_CLASS_NAME = "oracle.jdbc.driver.OracleDriver";

	@Override
	public String getDriverName() {
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected CacheDialect createDriver() {
		return new OracleDialect();
	}
}
