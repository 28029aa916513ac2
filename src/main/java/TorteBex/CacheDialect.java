package TorteBex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A cache database dialect: the type names, features and SQL forms of one JDBC driver that
 * AutoCache, Offline and CacheMetadata keep their tables in.
 */
abstract class CacheDialect {
	/** The dialects a CacheDriver setting can name. */
	private static final CacheDialect[] DIALECTS = { new DerbyDialect(), new OracleDialect() };

	/**
	 * A new dialect for the JDBC driver class named.
	 */
	static CacheDialect forDriver(String driverClassName) throws SQLException {
		// Matches the exact class name; each match returns a new dialect from createDialect, not
		// the listed instance.
		for (CacheDialect dialect : DIALECTS) {
			if (dialect.getDriverClassName().equals(driverClassName)) {
				return dialect.createDialect();
			}
		}
		throw new DriverException("The cache driver [" + driverClassName + "] is not supported: use " + DerbyDialect.DRIVER + " or "
				+ OracleDialect.DRIVER_CLASS_NAME + ".");
	}

	public abstract String getTimestampType();

	public abstract String getDoubleType();

	public abstract String getTimeType();

	public abstract String getIntegerType();

	public abstract String getBigintType();

	public abstract String getSmallintType();

	public abstract String getByteType();

	public abstract String getVarcharType(int size);

	public abstract String getDriverClassName();

	public abstract boolean supportsSchemas();

	public abstract boolean supportsTransactions();

	public abstract boolean supportsReturningKeys();

	public abstract boolean supportsFetchFirst();

	/** The longest table name the cache generates. */
	protected abstract int getMaxNameLength();

	/**
	 * forDriver calls this once for each lookup, so it should return a new dialect.
	 */
	protected abstract CacheDialect createDialect();

	/**
	 * buildSql passes this to toSql; subclasses override it for another quoting style.
	 */
	protected QuoteStyle getQuoteStyle() {
		return QuoteStyle.DOUBLE;
	}

	/** The name, within the tablespace (schema) when one is given, quoted for this database. */
	public abstract String quote(String name, String tablespace) throws Exception;

	/**
	 * The SQL of a CREATE TABLE or SELECT; a SELECT's limit and offset become OFFSET ... ROWS
	 * FETCH FIRST ... ROWS ONLY where the database has them.
	 */
	public String buildSql(ParsedStatement table) throws Exception {
		// OFFSET comes before FETCH FIRST; offset 20 with limit 10 appends " OFFSET 20 ROWS FETCH
		// FIRST 10 ROWS ONLY", and zero or negative values add nothing.
		String sql = table.toSql(getQuoteStyle());
		SelectQuery select = table.getSelect();
		if (select != null && supportsFetchFirst()) {
			if (select.offset > 0) {
				sql += " OFFSET " + select.offset + " ROWS";
			}
			if (select.limit > 0) {
				sql += " FETCH FIRST " + select.limit + " ROWS ONLY";
			}
		}
		return sql;
	}

	/**
	 * Opens a connection to the database URL with this dialect's driver. The driver is
	 * instantiated each time, which registers it again after an embedded database was shut down.
	 */
	public Connection connect(String dbName) throws SQLException {
		try {
			Class.forName(getDriverClassName()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DriverException("The cache driver [" + getDriverClassName() + "] cannot be loaded: " + e);
		}
		return DriverManager.getConnection(dbName);
	}
}
