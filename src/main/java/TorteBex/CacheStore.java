package TorteBex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The caches of one connection. AutoCache keeps each SELECT's rows in a table per sheet of the
 * cache database (CacheDriver and CacheConnection, else embedded Derby in the CacheLocation
 * folder), with the sheet's columns in the _CacheMetadata table; Offline reads them back from
 * there. QueryCache reuses a SELECT's result for that many seconds; CacheMetadata keeps the
 * tables and columns of the workbook, in the cache database when one is set, else in memory.
 * Text columns are VARCHAR(4000).
 */
public class CacheStore {
	/** Gives rows (or a result) from the workbook. */
	public interface Loader<T> {
		T load() throws SQLException;
	}

	/** Gives the text of a value in a statement: a literal's, or the value bound to a parameter. */
	public interface Values {
		String valueOf(TypedValue value) throws SQLException;
	}

	private static final String METADATA = "_CacheMetadata";
	private static final int TEXT_SIZE = 4000;
	/**
	 * Shared by all stores: one dialect per driver class name, and how many open connections use
	 * it; guarded by CacheStore.class.
	 */
	private static final Map<String, CacheDialect> dialects = new HashMap<String, CacheDialect>();
	private static final Map<CacheDialect, Integer> users = new HashMap<CacheDialect, Integer>();
	/**
	 * Keyed by the ExcelFile setting, '|' and the metadata key; entries last as long as the
	 * process.
	 */
	private static final Map<String, List<ValueItem>> memory = new ConcurrentHashMap<String, List<ValueItem>>();

	private final DbConnectionHandle handle;
	/**
	 * Per store: SQL plus parameters map to the load time, the columns and the rows.
	 */
	private final Map<String, Object[]> queries = new HashMap<String, Object[]>();
	private CacheDialect dialect;
	private Connection db;

	public CacheStore(DbConnectionHandle handle) {
		this.handle = handle;
	}

	private boolean flag(String name) {
		// Only "true" in any case turns a flag on; "yes" or "1" do not.
		return "true".equalsIgnoreCase(setting(name));
	}

	private String setting(String name) {
		String value = handle.getProperty(name);
		// A missing setting reads as empty text.
		return value == null ? "" : value.trim();
	}

	public boolean isAutoCache() {
		return flag("AutoCache");
	}

	public boolean isOffline() {
		return flag("Offline");
	}

	private boolean hasDatabase() {
		// Either setting alone counts; CacheLocation without CacheConnection uses embedded Derby.
		return setting("CacheConnection").length() > 0 || setting("CacheLocation").length() > 0;
	}

	/**
	 * The cache database's connection, opened on first use.
	 */
	private Connection database() throws SQLException {
		if (db == null) {
			if (!hasDatabase()) {
				throw new DriverException("No cache database is set: set CacheLocation, or CacheDriver and CacheConnection.");
			}
			String driver = setting("CacheDriver").length() > 0 ? setting("CacheDriver") : DerbyDialect.DRIVER;
			String url = setting("CacheConnection");
			if (url.length() == 0) {
				// Derby's create=true makes the database in that folder on first connect.
				url = "jdbc:derby:" + setting("CacheLocation") + ";create=true";
			}
			// Lookup, connect and counting share one lock, so close cannot shut Derby down between
			// them.
			synchronized (CacheStore.class) {
				CacheDialect shared = dialects.get(driver);
				if (shared == null) {
					shared = CacheDialect.forDriver(driver);
					dialects.put(driver, shared);
				}
				db = shared.connect(url);
				dialect = shared;
				// close decrements this and shuts Derby down when it reaches zero.
				users.put(dialect, users.containsKey(dialect) ? users.get(dialect) + 1 : 1);
			}
		}
		return db;
	}

	/**
	 * Closes the cache database's connection; when it was the last one to embedded Derby, Derby
	 * is shut down.
	 */
	public void close() throws SQLException {
		if (db == null) {
			return;
		}
		try {
			db.close();
		} finally {
			// Cleared even when close fails, so a second close does nothing and the count drops
			// once.
			db = null;
			synchronized (CacheStore.class) {
				int left = users.get(dialect) - 1;
				users.put(dialect, left);
				if (left == 0 && dialect instanceof DerbyDialect) {
					((DerbyDialect) dialect).shutdown();
				}
			}
		}
	}

	private String name(String table) throws SQLException {
		database();
		// Cut to the dialect's limit, so names that agree up to it map to the same table.
		return table.length() > dialect.getMaxNameLength() ? table.substring(0, dialect.getMaxNameLength()) : table;
	}

	/**
	 * Checked exceptions other than SQLException become DriverException with the same message.
	 */
	private String quote(String name) throws SQLException {
		try {
			return dialect.quote(name, null);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new DriverException(e.getMessage());
		}
	}

	private String sql(ParsedStatement statement) throws SQLException {
		try {
			return dialect.buildSql(statement);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new DriverException(e.getMessage());
		}
	}

	private boolean exists(String name) throws SQLException {
		ResultSet tables = database().getMetaData().getTables(null, null, name, null);
		try {
			while (tables.next()) {
				// getTables takes a pattern in which '_' matches any character, so the exact name
				// is checked on each row.
				if (name.equals(tables.getString("TABLE_NAME"))) {
					return true;
				}
			}
			return false;
		} finally {
			tables.close();
		}
	}

	private void execute(String sql, Object... parameters) throws SQLException {
		PreparedStatement statement = database().prepareStatement(sql);
		try {
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters are numbered from 1.
				statement.setObject(i + 1, parameters[i]);
			}
			statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	private void create(String name, DDColumnList columns) throws SQLException {
		Statement statement = database().createStatement();
		try {
			statement.execute(sql(new ParsedStatement(name, columns)));
		} finally {
			statement.close();
		}
	}

	/**
	 * Unknown or null types become VARCHAR(4000).
	 */
	private String type(String systemDataType) {
		if ("int".equalsIgnoreCase(systemDataType)) {
			return dialect.getBigintType();
		}
		if ("double".equalsIgnoreCase(systemDataType)) {
			return dialect.getDoubleType();
		}
		if ("datetime".equalsIgnoreCase(systemDataType)) {
			return dialect.getTimestampType();
		}
		return dialect.getVarcharType(TEXT_SIZE);
	}

	/**
	 * Keeps the rows a SELECT read from a table (GetColumns rows in columns, values keyed by
	 * ColumnName). When whole (no WHERE, no LIMIT), they replace the cached table; else they
	 * replace the cached rows of the same key.
	 */
	public void store(String table, List<ValueItem> columns, List<ValueItem> rows, boolean whole) throws SQLException {
		String name = name(table);
		boolean exists = exists(name);
		// A whole result drops and recreates the table, so its columns follow the new result.
		if (exists && whole) {
			execute("DROP TABLE " + quote(name));
			exists = false;
		}
		if (!exists) {
			DDColumnList list = new DDColumnList();
			for (ValueItem column : columns) {
				ColumnDefinition definition = new ColumnDefinition(column.getValue("ColumnName"), TEXT_SIZE, Types.VARCHAR);
				definition.dataType = type(column.getValue("SystemDataType"));
				definition.primaryKey = "true".equalsIgnoreCase(column.getValue("IsKey"));
				list.columns.add(definition);
			}
			create(name, list);
		}
		// Stored under the uncut table name, which Offline reads back through getMetadata.
		putMetadata("columns:" + table, columns);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		StringBuilder keys = new StringBuilder();
		List<ValueItem> keyColumns = new ArrayList<ValueItem>();
		for (ValueItem column : columns) {
			String quoted = quote(column.getValue("ColumnName"));
			names.append(names.length() > 0 ? ", " : "").append(quoted);
			marks.append(marks.length() > 0 ? ", ?" : "?");
			if ("true".equalsIgnoreCase(column.getValue("IsKey"))) {
				keys.append(keys.length() > 0 ? " AND " : "").append(quoted).append(" = ?");
				keyColumns.add(column);
			}
		}
		PreparedStatement insert = database().prepareStatement("INSERT INTO " + quote(name) + " (" + names + ") VALUES (" + marks + ")");
		try {
			for (ValueItem row : rows) {
				// A partial result first deletes rows with the same key values; without key
				// columns, rows are only added.
				if (!whole && !keyColumns.isEmpty()) {
					execute("DELETE FROM " + quote(name) + " WHERE " + keys, values(keyColumns, row));
				}
				Object[] values = values(columns, row);
				for (int i = 0; i < values.length; i++) {
					insert.setObject(i + 1, values[i]);
				}
				insert.addBatch();
			}
			// Inserts run only here, after all the deletes above.
			insert.executeBatch();
		} finally {
			insert.close();
		}
	}

	private static Object[] values(List<ValueItem> columns, ValueItem row) throws SQLException {
		Object[] values = new Object[columns.size()];
		for (int i = 0; i < values.length; i++) {
			ValueItem column = columns.get(i);
			try {
				values[i] = toDb(column.getValue("SystemDataType"), row.getValue(column.getValue("ColumnName")));
			} catch (DriverException e) {
				// a value that does not fit its column's type is kept as NULL
				values[i] = null;
			}
		}
		return values;
	}

	/**
	 * The value of a column's text for the cache database: a number, a timestamp or the text.
	 */
	private static Object toDb(String type, String text) throws SQLException {
		boolean number = "int".equalsIgnoreCase(type) || "double".equalsIgnoreCase(type);
		// Null is NULL for any type; blank text is NULL only for number and date types, and text
		// columns keep it.
		if (text == null || (number || "datetime".equalsIgnoreCase(type)) && text.trim().length() == 0) {
			return null;
		}
		try {
			if (number) {
				double value = Double.parseDouble(text.trim());
				// int columns drop the fraction: "3.9" is stored as 3, and "1e3" as 1000.
				return "int".equalsIgnoreCase(type) ? (Object) Long.valueOf((long) value) : (Object) Double.valueOf(value);
			}
			if ("datetime".equalsIgnoreCase(type)) {
				return new Timestamp(DateParser.parse(text).getTime());
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException, so a bad number ends up here.
			throw new DriverException("The value [" + text + "] is not of the type " + type + ".");
		}
		return text;
	}

	/**
	 * The text of a cached value, in the form the workbook's rows give it.
	 */
	private static String fromDb(Object value) {
		if (value instanceof Timestamp) {
			// S prints milliseconds unpadded: 5 ms gives ".5".
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S").format(value);
		}
		return value == null ? null : value.toString();
	}

	/**
	 * The cached rows of a SELECT on a table (Offline): its condition, order and paging are
	 * applied by the cache database.
	 */
	public List<ValueItem> select(SelectStatement statement, List<ValueItem> columns, Values values) throws SQLException {
		List<ValueItem> rows = new ArrayList<ValueItem>();
		// A limit of 0 returns no rows without opening the cache database.
		if (statement.limit == 0) {
			return rows;
		}
		String name = name(statement.table);
		if (!exists(name)) {
			throw new DriverException("The table [" + statement.table + "] is not in the cache.");
		}
		SelectQuery query = new SelectQuery();
		if (statement.where != null) {
			query.where = condition(statement, statement.where, columns, values, query.parameters);
		}
		for (int i = 0; i < statement.orderBy.size(); i++) {
			ValueItem column = SqlQuery.column(statement, columns, SqlQuery.resolveAlias(statement, statement.orderBy.get(i)));
			// DESC puts nulls last and ascending puts them first, so nulls sort lowest either way.
			query.orderBy.add(expression(column) + (statement.orderDirections.get(i) == SortDirection.Desc ? " DESC NULLS LAST" : " NULLS FIRST"));
		}
		// without ORDER BY, the rows come in the sheet's order, by their key
		for (int i = 0; statement.orderBy.isEmpty() && i < columns.size(); i++) {
			if ("true".equalsIgnoreCase(columns.get(i).getValue("IsKey"))) {
				query.orderBy.add(quote(columns.get(i).getValue("ColumnName")));
			}
		}
		// A negative limit is sent as 0, for which buildSql adds no FETCH clause.
		query.limit = Math.max(0, statement.limit);
		query.offset = statement.offset;
		PreparedStatement select = database().prepareStatement(sql(new ParsedStatement(name, query)));
		try {
			for (int i = 0; i < query.parameters.size(); i++) {
				select.setObject(i + 1, query.parameters.get(i));
			}
			ResultSet result = select.executeQuery();
			ResultSetMetaData meta = result.getMetaData();
			while (result.next()) {
				ValueItem row = Items.create();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Rows are keyed by the result's column labels, and every value comes back as
					// text or null.
					row.setValue(meta.getColumnLabel(i), fromDb(result.getObject(i)));
				}
				rows.add(row);
			}
		} finally {
			select.close();
		}
		return rows;
	}

	/** The column as compared and sorted: text ignoring case. */
	private String expression(ValueItem column) throws SQLException {
		String quoted = quote(column.getValue("ColumnName"));
		return isText(column) ? "UPPER(" + quoted + ")" : quoted;
	}

	private static boolean isText(ValueItem column) {
		String type = column.getValue("SystemDataType");
		return !"int".equalsIgnoreCase(type) && !"double".equalsIgnoreCase(type) && !"datetime".equalsIgnoreCase(type);
	}

	private String condition(SqlStatement statement, Condition condition, List<ValueItem> columns, Values values, List<Object> parameters)
			throws SQLException {
		if (condition instanceof LogicalCondition) {
			LogicalCondition logical = (LogicalCondition) condition;
			// Every level is parenthesised, so the And/Or grouping of the parsed tree is kept.
			return "(" + condition(statement, logical.left, columns, values, parameters)
					+ (logical.operator == LogicalCondition.Operator.And ? " AND " : " OR ")
					+ condition(statement, logical.right, columns, values, parameters) + ")";
		}
		// Anything other than a LogicalCondition must be a ComparisonCondition here.
		ComparisonCondition comparison = (ComparisonCondition) condition;
		ValueItem column = SqlQuery.column(statement, columns, SqlQuery.resolveAlias(statement, comparison.column.name));
		String value = values.valueOf(comparison.value);
		if (value == null) {
			// a comparison with null matches no row
			return "1 = 0";
		}
		// "!=" becomes "<>"; other operators pass through as written.
		String operator = comparison.operator.equals("!=") ? "<>" : comparison.operator;
		// Added left to right, in the order of their ? marks; a value that does not fit the
		// column's type fails the whole select.
		parameters.add(toDb(column.getValue("SystemDataType"), value));
		// Text is compared upper-cased on both sides.
		return expression(column) + " " + operator + (isText(column) ? " UPPER(?)" : " ?");
	}

	/**
	 * The tables or columns of the workbook (key "tables" or "columns:" and the table). Offline,
	 * the columns come from the cache database; with CacheMetadata, they are loaded once.
	 */
	public List<ValueItem> getMetadata(String key, Loader<List<ValueItem>> live) throws SQLException {
		// Offline columns always come from the cache, with or without CacheMetadata.
		if (isOffline() && key.startsWith("columns:")) {
			List<ValueItem> rows = readMetadata(key);
			if (rows.isEmpty()) {
				// "columns:" is 8 characters, so this is the table name.
				throw new DriverException("The table [" + key.substring(8) + "] is not in the cache.");
			}
			return rows;
		}
		if (!flag("CacheMetadata")) {
			return live.load();
		}
		// Without a cache database, metadata stays in memory per ExcelFile, shared by every store
		// in the process.
		List<ValueItem> rows = hasDatabase() ? readMetadata(key) : memory.get(setting("ExcelFile") + "|" + key);
		// An empty list is loaded again each time rather than kept.
		if (rows == null || rows.isEmpty()) {
			rows = live.load();
			if (hasDatabase()) {
				putMetadata(key, rows);
			} else {
				memory.put(setting("ExcelFile") + "|" + key, rows);
			}
		}
		return rows;
	}

	private void putMetadata(String key, List<ValueItem> rows) throws SQLException {
		database();
		if (!exists(METADATA)) {
			DDColumnList list = new DDColumnList();
			String[] names = { "Name", "Seq", "RowNo", "Attribute", "Value" };
			for (String name : names) {
				ColumnDefinition definition = new ColumnDefinition(name, 255, Types.VARCHAR);
				definition.dataType = name.equals("Seq") || name.equals("RowNo") ? dialect.getIntegerType() : dialect.getVarcharType(name.equals("Value") ? TEXT_SIZE : 255);
				list.columns.add(definition);
			}
			create(METADATA, list);
		}
		// Old rows of the key are removed before the new ones go in.
		execute("DELETE FROM " + quote(METADATA) + " WHERE " + quote("Name") + " = ?", key);
		int seq = 0;
		for (int row = 0; row < rows.size(); row++) {
			for (String attribute : rows.get(row).getNames()) {
				for (int i = 0; i < rows.get(row).getCount(attribute); i++) {
					// Seq numbers every value of the key in order for readMetadata; RowNo groups
					// the values into rows.
					execute("INSERT INTO " + quote(METADATA) + " VALUES (?, ?, ?, ?, ?)", key, seq++, row, attribute, rows.get(row).getValue(attribute, i));
				}
			}
		}
	}

	private List<ValueItem> readMetadata(String key) throws SQLException {
		List<ValueItem> rows = new ArrayList<ValueItem>();
		if (!exists(METADATA)) {
			return rows;
		}
		PreparedStatement select = database().prepareStatement("SELECT " + quote("RowNo") + ", " + quote("Attribute") + ", " + quote("Value")
				+ " FROM " + quote(METADATA) + " WHERE " + quote("Name") + " = ? ORDER BY " + quote("Seq"));
		try {
			select.setString(1, key);
			ResultSet result = select.executeQuery();
			while (result.next()) {
				int row = result.getInt(1);
				// Rows are created as their RowNo first appears, so RowNo must rise from 0 without
				// gaps in Seq order.
				if (row == rows.size()) {
					rows.add(Items.create());
				}
				rows.get(row).setValue(result.getString(2) + "#", result.getString(3));
			}
		} finally {
			select.close();
		}
		return rows;
	}

	/**
	 * A SELECT's result: the one kept from the same SQL and parameters within QueryCache seconds,
	 * else a new one from the workbook, which is then kept.
	 */
	public ResultTable query(String sql, List<Object> parameters, Statement owner, Loader<ResultTable> live) throws SQLException {
		int seconds = 0;
		try {
			// Empty, zero or negative turns query caching off; any other non-number is an error.
			seconds = setting("QueryCache").length() == 0 ? 0 : Integer.parseInt(setting("QueryCache"));
		} catch (NumberFormatException e) {
			throw new DriverException("QueryCache must be a number of seconds: [" + setting("QueryCache") + "].");
		}
		if (seconds <= 0) {
			return live.load();
		}
		// The key uses the parameter list's text, so parameters with equal toString share an
		// entry.
		String key = sql + "\n" + parameters;
		Object[] kept = queries.get(key);
		long now = System.currentTimeMillis();
		// With QueryCache 30, a result loaded under 30000 ms ago is reused; expired entries stay
		// until the next load replaces them.
		if (kept != null && now - (Long) kept[0] < seconds * 1000L) {
			// Each reuse gets a new ResultTable over the kept columns and rows, bound to the
			// current owner.
			return new ResultTable((ColumnDefinition[]) kept[1], (List<ValueItem>) kept[2], owner);
		}
		ResultTable result = live.load();
		// Stamped with the load time, so an entry expires that many seconds after loading, however
		// often it is reused.
		queries.put(key, new Object[] { now, result.getColumns(), result.rows });
		return result;
	}

	/**
	 * Forgets the kept results, after a change to the workbook.
	 */
	public void clearQueries() {
		queries.clear();
	}
}
