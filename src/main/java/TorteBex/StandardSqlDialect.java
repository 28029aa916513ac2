package TorteBex;

/**
 * A dialect for a driver named by a subclass (OracleDialect): ANSI types in Oracle's
 * forms, double-quoted names, OFFSET/FETCH FIRST paging.
 */
abstract class StandardSqlDialect extends CacheDialect {
	/** The JDBC driver class. */
	public abstract String getDriverName();

	protected abstract CacheDialect createDriver();

	/**
	 * The name quoted, the quote character doubled inside, after the quoted tablespace when one
	 * is given.
	 */
	static String quoteIdentifier(String name, String tablespace, QuoteStyle quote) {
		// The close character is doubled inside: a"b becomes "a""b" when quoting with double
		// quotes.
		String quoted = quote.open + name.replace(String.valueOf(quote.close), "" + quote.close + quote.close) + quote.close;
		if (tablespace == null || tablespace.length() == 0) {
			return quoted;
		}
		// The tablespace is quoted the same way and joined with a dot: "ts"."t". The nested call
		// passes null, so it recurses once at most.
		return quoteIdentifier(tablespace, null, quote) + "." + quoted;
	}

	@Override
	public String getDriverClassName() {
		return getDriverName();
	}

	@Override
	protected CacheDialect createDialect() {
		return createDriver();
	}

	@Override
	public String quote(String name, String tablespace) throws Exception {
		return quoteIdentifier(name, tablespace, getQuoteStyle());
	}

	@Override
	public String getTimestampType() {
		return "TIMESTAMP";
	}

	@Override
	public String getDoubleType() {
		return "BINARY_DOUBLE";
	}

	@Override
	public String getTimeType() {
		// no TIME type: the time is kept with a date
		return "TIMESTAMP";
	}

	@Override
	public String getIntegerType() {
		// Ten digits hold every int value; likewise NUMBER(19) holds every long, NUMBER(5) every
		// short and NUMBER(3) every byte.
		return "NUMBER(10)";
	}

	@Override
	public String getBigintType() {
		return "NUMBER(19)";
	}

	@Override
	public String getSmallintType() {
		return "NUMBER(5)";
	}

	@Override
	public String getByteType() {
		return "NUMBER(3)";
	}

	/**
	 * A size of 4000 gives VARCHAR2(4000); 4001 gives CLOB.
	 */
	@Override
	public String getVarcharType(int size) {
		// 4000 bytes is the largest VARCHAR2; longer text is a CLOB
		return size > 4000 ? "CLOB" : "VARCHAR2(" + size + ")";
	}

	@Override
	public boolean supportsSchemas() {
		return true;
	}

	@Override
	public boolean supportsTransactions() {
		return true;
	}

	@Override
	public boolean supportsReturningKeys() {
		return true;
	}

	@Override
	public boolean supportsFetchFirst() {
		return true;
	}

	@Override
	protected int getMaxNameLength() {
		return 30;
	}
}
