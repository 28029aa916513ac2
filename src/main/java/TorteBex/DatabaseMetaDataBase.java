package TorteBex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * What the driver tells tools about itself and its data source. The product name and versions
 * come from the subclass; the tables, columns and keys are read from the workbook; everything the
 * driver does not have is reported as an empty result set with the standard columns.
 */
public abstract class DatabaseMetaDataBase implements DatabaseMetaData {
	protected final AbstractConnection connection;

	public DatabaseMetaDataBase(AbstractConnection conn) {
		this.connection = conn;
	}

	/**
	 * A result table whose columns are given as "NAME NAME:int ..." (text unless marked :int,
	 * :short, :long or :bool), filled with the values row after row.
	 */
	protected static ResultTable table(String columns, String... values) throws SQLException {
		// Names are split on single spaces. Marked columns get size 10, text columns 255, and any
		// mark other than int, short or long is treated as BOOLEAN.
		String[] names = columns.split(" ");
		ColumnDefinition[] defs = new ColumnDefinition[names.length];
		for (int i = 0; i < names.length; i++) {
			String[] parts = names[i].split(":");
			int type = Types.VARCHAR;
			int size = 255;
			if (parts.length > 1) {
				size = 10;
				type = parts[1].equals("int") ? Types.INTEGER : parts[1].equals("short") ? Types.SMALLINT
						: parts[1].equals("long") ? Types.BIGINT : Types.BOOLEAN;
			}
			defs[i] = new ColumnDefinition(parts[0], size, type);
		}
		// Values fill the rows one after another, as many per row as there are columns: table("A
		// B:int", "x", "1", "y", "2") gives two rows.
		return StatementFactory.createResultTable(values, defs, null);
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public String getURL() throws SQLException {
		return connection.internalConnection.url;
	}

	public String getUserName() throws SQLException {
		// No user name is reported.
		return "";
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public String getDriverName() throws SQLException {
		// The driver name is the product name, and the database versions below are the driver
		// versions.
		return getDatabaseProductName();
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return getDriverMajorVersion();
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return getDriverMinorVersion();
	}

	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 1;
	}

	public boolean supportsTransactions() throws SQLException {
		// Read from the SupportTransaction setting on every call; false when it is not set.
		return Settings.defaults.getBoolean("SupportTransaction", false);
	}

	/**
	 * With transactions on, the four levels that setTransactionIsolation passes on; else none.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// With transactions on, only the four real levels count, TRANSACTION_NONE does not; with
		// them off, only NONE counts.
		if (supportsTransactions()) {
			return level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
					|| level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE;
		}
		return level == Connection.TRANSACTION_NONE;
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		// NONE even when transactions are on.
		return Connection.TRANSACTION_NONE;
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// Only forward-only, read-only result sets.
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getSQLStateType() throws SQLException {
		return sqlStateSQL;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public String getIdentifierQuoteString() throws SQLException {
		// Identifiers are quoted with double quotes.
		return "\"";
	}

	public String getSearchStringEscape() throws SQLException {
		return "\\";
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public ResultSet getCatalogs() throws SQLException {
		// A single catalog, that of the connection.
		return table("TABLE_CAT", connection.getCatalog());
	}

	public ResultSet getSchemas() throws SQLException {
		// No schemas: an empty set with the standard columns, whatever arguments are given.
		return table("TABLE_SCHEM TABLE_CATALOG");
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return getSchemas();
	}

	public ResultSet getTableTypes() throws SQLException {
		return table("TABLE_TYPE", "TABLE");
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		java.util.List<String> values = new java.util.ArrayList<String>();
		// A null types array means all types; the match on "TABLE" is case-sensitive, so {"VIEW"}
		// gives no rows.
		if (types == null || java.util.Arrays.asList(types).contains("TABLE")) {
			for (String name : tableNames(tableNamePattern)) {
				// Ten values per table, one for each column below; the schema is always null.
				values.addAll(java.util.Arrays.asList(connection.getCatalog(), null, name, "TABLE", null, null, null, null, null, null));
			}
		}
		return table("TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION",
				values.toArray(new String[0]));
	}

	/**
	 * The workbook's tables (GetTables) that the Tables setting, when set, lists and that match the
	 * LIKE pattern.
	 */
	private java.util.List<String> tableNames(String pattern) throws SQLException {
		// Tables is a comma-separated list, compared without case; blank entries are skipped, and
		// an unset or empty list allows every table.
		String only = connection.internalConnection.getProperty("Tables");
		java.util.List<String> listed = new java.util.ArrayList<String>();
		if (only != null) {
			for (String name : only.split(",")) {
				if (name.trim().length() > 0) {
					listed.add(name.trim().toLowerCase());
				}
			}
		}
		java.util.List<String> names = new java.util.ArrayList<String>();
		// The workbook is asked again on every call; nothing is cached.
		for (ValueItem row : new SqlQuery(null, connection.internalConnection, null).getTables()) {
			String name = row.getValue("tablename");
			if ((listed.isEmpty() || listed.contains(name.toLowerCase())) && like(pattern, name)) {
				names.add(name);
			}
		}
		return names;
	}

	/** SQL LIKE: % any text, _ one character, ignoring case; a null pattern matches all. */
	private static boolean like(String pattern, String name) {
		// "Sheet_1" also matches "Sheet11"; a * or ? written in the pattern acts as a wildcard
		// too.
		return pattern == null || WildcardMatcher.matchesIgnoreCase(name, pattern.replace('%', '*').replace('_', '?'));
	}

	/**
	 * 24 columns; columnValues gives 24 values per column row.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return table("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:int TYPE_NAME COLUMN_SIZE:int BUFFER_LENGTH:int "
				+ "DECIMAL_DIGITS:int NUM_PREC_RADIX:int NULLABLE:int REMARKS COLUMN_DEF SQL_DATA_TYPE:int SQL_DATETIME_SUB:int "
				+ "CHAR_OCTET_LENGTH:int ORDINAL_POSITION:int IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE "
				+ "SOURCE_DATA_TYPE:short IS_AUTOINCREMENT IS_GENERATEDCOLUMN", columnValues(tableNamePattern, columnNamePattern));
	}

	/**
	 * getColumns' rows from the GetColumns rows of each matching table; RowId is the key.
	 */
	private String[] columnValues(String tablePattern, String columnPattern) throws SQLException {
		java.util.List<String> values = new java.util.ArrayList<String>();
		for (String table : tableNames(tablePattern)) {
			java.util.List<ValueItem> columns = new SqlQuery(null, connection.internalConnection, null).getColumns(table);
			// ORDINAL_POSITION is i + 1 over all columns of the table, so it stays the column's
			// place even when the pattern skips others.
			for (int i = 0; i < columns.size(); i++) {
				String name = columns.get(i).getValue("ColumnName");
				if (!like(columnPattern, name)) {
					continue;
				}
				String type = columns.get(i).getValue("SystemDataType");
				// IsKey is false when missing.
				boolean key = NameUtils.toBoolean(columns.get(i).getValue("IsKey"), false);
				// A key column is reported NOT NULL (NULLABLE 0) and auto-increment; any other is
				// nullable (1). Size and octet length are 2000, radix 10.
				values.addAll(java.util.Arrays.asList(connection.getCatalog(), null, table, name,
						String.valueOf(SqlQuery.sqlType(type)), type, "2000", null, null, "10", key ? "0" : "1",
						columns.get(i).getValue("Description"), null, null, null, "2000", String.valueOf(i + 1),
						key ? "NO" : "YES", null, null, null, null, key ? "YES" : "NO", "NO"));
			}
		}
		return values.toArray(new String[0]);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		java.util.List<String> values = new java.util.ArrayList<String>();
		// The table argument goes through the same LIKE match, so null gives every table.
		for (String name : tableNames(table)) {
			// Each table has a single key column, RowId, with KEY_SEQ 1 and no key name.
			values.addAll(java.util.Arrays.asList(connection.getCatalog(), null, name, "RowId", "1", null));
		}
		return table("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:short PK_NAME", values.toArray(new String[0]));
	}

	/**
	 * The types a cell value can have: integer, double, boolean, date-time and text.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		// 18 columns; each type row below gives 18 values.
		String columns = "TYPE_NAME DATA_TYPE:int PRECISION:int LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE:short "
				+ "CASE_SENSITIVE:bool SEARCHABLE:short UNSIGNED_ATTRIBUTE:bool FIXED_PREC_SCALE:bool AUTO_INCREMENT:bool "
				+ "LOCAL_TYPE_NAME MINIMUM_SCALE:short MAXIMUM_SCALE:short SQL_DATA_TYPE:int SQL_DATETIME_SUB:int NUM_PREC_RADIX:int";
		// DATA_TYPE holds the java.sql.Types codes (4 INTEGER, 8 DOUBLE, 12 VARCHAR, 16 BOOLEAN,
		// 93 TIMESTAMP). All types are nullable (1); only VARCHAR is fully searchable (3), the
		// rest basic (2).
		return table(columns,
				"INTEGER", "4", "10", null, null, null, "1", "false", "2", "false", "false", "false", "int", "0", "0", null, null, "10",
				"DOUBLE", "8", "15", null, null, null, "1", "false", "2", "false", "false", "false", "double", "0", "15", null, null, "10",
				"VARCHAR", "12", "32767", "'", "'", null, "1", "true", "3", "false", "false", "false", "string", "0", "0", null, null, null,
				"BOOLEAN", "16", "1", null, null, null, "1", "false", "2", "false", "false", "false", "bool", "0", "0", null, null, null,
				"TIMESTAMP", "93", "23", "'", "'", null, "1", "false", "2", "false", "false", "false", "datetime", "0", "3", null, null, null);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		// The driver has no procedures, keys, privileges, indexes or user types. Such calls get an
		// empty set with the standard columns, so tools can still read the column names.
		return table("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2 RESERVED3 REMARKS PROCEDURE_TYPE:short SPECIFIC_NAME");
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
			throws SQLException {
		return table("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:short DATA_TYPE:int TYPE_NAME PRECISION:int "
				+ "LENGTH:int SCALE:short RADIX:short NULLABLE:short REMARKS COLUMN_DEF SQL_DATA_TYPE:int SQL_DATETIME_SUB:int "
				+ "CHAR_OCTET_LENGTH:int ORDINAL_POSITION:int IS_NULLABLE SPECIFIC_NAME");
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		return table("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return table("TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return table("SCOPE:short COLUMN_NAME DATA_TYPE:int TYPE_NAME COLUMN_SIZE:int BUFFER_LENGTH:int DECIMAL_DIGITS:short PSEUDO_COLUMN:short");
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return table("SCOPE:short COLUMN_NAME DATA_TYPE:int TYPE_NAME COLUMN_SIZE:int BUFFER_LENGTH:int DECIMAL_DIGITS:short PSEUDO_COLUMN:short");
	}

	/**
	 * Shared by imported keys, exported keys and cross references; 14 columns.
	 */
	private static final String KEY_COLUMNS = "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM "
			+ "FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:short UPDATE_RULE:short DELETE_RULE:short FK_NAME PK_NAME DEFERRABILITY:short";

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return table(KEY_COLUMNS);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return table(KEY_COLUMNS);
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {
		return table(KEY_COLUMNS);
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		return table("TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE:bool INDEX_QUALIFIER INDEX_NAME TYPE:short ORDINAL_POSITION:short "
				+ "COLUMN_NAME ASC_OR_DESC CARDINALITY:long PAGES:long FILTER_CONDITION");
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		return table("TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:int REMARKS BASE_TYPE:short");
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return table("TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return table("TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
			throws SQLException {
		return table("TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE:int ATTR_TYPE_NAME ATTR_SIZE:int DECIMAL_DIGITS:int "
				+ "NUM_PREC_RADIX:int NULLABLE:int REMARKS ATTR_DEF SQL_DATA_TYPE:int SQL_DATETIME_SUB:int CHAR_OCTET_LENGTH:int "
				+ "ORDINAL_POSITION:int IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:short");
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return table("NAME MAX_LEN:int DEFAULT_VALUE DESCRIPTION");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return table("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME REMARKS FUNCTION_TYPE:short SPECIFIC_NAME");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
			throws SQLException {
		return table("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME COLUMN_NAME COLUMN_TYPE:short DATA_TYPE:int TYPE_NAME PRECISION:int "
				+ "LENGTH:int SCALE:short RADIX:short NULLABLE:short REMARKS CHAR_OCTET_LENGTH:int ORDINAL_POSITION:int "
				+ "IS_NULLABLE SPECIFIC_NAME");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return table("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:int COLUMN_SIZE:int DECIMAL_DIGITS:int "
				+ "NUM_PREC_RADIX:int COLUMN_USAGE REMARKS CHAR_OCTET_LENGTH:int IS_NULLABLE");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new DriverException("The metadata does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Only the metadata object itself is offered, never a wrapped one.
		return iface.isInstance(this);
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	public boolean usesLocalFiles() throws SQLException {
		return true;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean isCatalogAtStart() throws SQLException {
		return true;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		// An operation between null and a non-null value gives null.
		return true;
	}
	public boolean allProceduresAreCallable() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	/**
	 * All four null-sorting questions answer false.
	 */
	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsConvert() throws SQLException {
		return false;
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return false;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return false;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	public boolean supportsGroupBy() throws SQLException {
		return false;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsUnion() throws SQLException {
		return false;
	}

	public boolean supportsUnionAll() throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	/**
	 * Under JDBC, 0 means the limit is not known or there is none; every maximum below is 0.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	public int getMaxConnections() throws SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	/**
	 * No function lists are reported.
	 */
	public String getNumericFunctions() throws SQLException {
		return "";
	}

	public String getSQLKeywords() throws SQLException {
		return "";
	}

	public String getStringFunctions() throws SQLException {
		return "";
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "";
	}
}

