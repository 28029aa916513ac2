package TorteBex;

/**
 * Creates drivers for the Oracle JDBC driver class named below.
 */
class OracleDriverImpl extends DriverBase {
	public static final String DRIVER_CLASS_NAME = "oracle.jdbc.driver.OracleDriver";

	@Override
	public String getDriverName() {
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected Driver2 createDriver() {
		return new OracleDriverImpl();
	}
}
