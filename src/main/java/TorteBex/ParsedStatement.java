package TorteBex;

/**
 * A CREATE TABLE or a SELECT on one cache table, which a dialect turns into its SQL.
 */
class ParsedStatement {
	private final String table;
	private final DDColumnList createTable;
	private final SelectQuery select;

	/**
	 * Exactly one of createTable and select is non-null, and toSql chooses the statement by which
	 * one is set.
	 */
	ParsedStatement(String table, DDColumnList createTable) {
		this.table = table;
		this.createTable = createTable;
		this.select = null;
	}

	ParsedStatement(String table, SelectQuery select) {
		this.table = table;
		this.createTable = null;
		this.select = select;
	}

	public DDColumnList getCreateTable() {
		return createTable;
	}

	public SelectQuery getSelect() {
		return select;
	}

	/**
	 * The statement's SQL with names quoted; a SELECT's limit and offset are left to the dialect.
	 */
	public String toSql(QuoteStyle quote) {
		// Column order in CREATE TABLE is the list's order. The identity clause and PRIMARY KEY
		// follow the type when present.
		StringBuilder sql = new StringBuilder();
		if (createTable != null) {
			sql.append("CREATE TABLE ").append(StandardSqlDialect.quoteIdentifier(table, null, quote)).append(" (");
			for (int i = 0; i < createTable.columns.size(); i++) {
				ColumnDefinition column = createTable.columns.get(i);
				sql.append(i > 0 ? ", " : "").append(StandardSqlDialect.quoteIdentifier(column.name, null, quote)).append(' ').append(column.dataType);
				// An empty identity clause is skipped, the same as a null one.
				if (column.identityClause != null && column.identityClause.length() > 0) {
					sql.append(' ').append(column.identityClause);
				}
				if (column.primaryKey) {
					sql.append(" PRIMARY KEY");
				}
			}
			return sql.append(')').toString();
		}
		// With no createTable, select is non-null because of the constructors.
		sql.append("SELECT * FROM ").append(StandardSqlDialect.quoteIdentifier(table, null, quote));
		// The WHERE text is appended as it is; only the table name is quoted.
		if (select.where != null) {
			sql.append(" WHERE ").append(select.where);
		}
		// ORDER BY items are joined by ", " in list order; an empty list adds no clause.
		for (int i = 0; i < select.orderBy.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(select.orderBy.get(i));
		}
		return sql.toString();
	}
}
