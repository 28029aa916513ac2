package TorteBex;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One run of a parsed statement on a connection: it builds the _connection and _query items,
 * runs the Excel operations through ExcelOperationExecutor, and applies what the operations
 * leave to the engine (WHERE, ORDER BY, LIMIT/OFFSET, the select list).
 */
public class SqlQuery implements LanguageContext {
	private final SqlStatement statement;
	private final DbConnectionHandle connection;
	private final List<ParameterBinding> values;
	private ValueItem connectionItem;
	private ValueItem queryItem;
	private List<ValueItem> columns;

	public SqlQuery(SqlStatement statement, DbConnectionHandle connection, List<ParameterBinding> values) {
		this.statement = statement;
		this.connection = connection;
		this.values = values;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	public ValueItem getItem(String name) {
		if (name.equalsIgnoreCase("_connection")) {
			return connectionItem();
		}
		// Names are matched ignoring case. _query stays null until a read or an INSERT builds it.
		return name.equalsIgnoreCase("_query") ? queryItem : null;
	}

	private static final String[] CONNECTION_SETTINGS = { "ExcelFile", "AllowFormula", "HasCrossSheetReferences",
			"Header", "Orientation", "LogFile", "ReadOnly", "BufferChanges", "SupportEnhancedSQL",
			"TypeDetectionScheme", "RowScanDepth", "Recalculate", "IgnoreCalcError", "EmptyValueMode",
			"NullValueMode", "PageSize", "TempDb", "EmptyTextMode", "FormulaExtension" };

	private ValueItem connectionItem() {
		// The item is built once per query, so properties changed on the connection afterwards are
		// not reflected in it.
		if (connectionItem == null) {
			connectionItem = Items.create();
			for (String name : CONNECTION_SETTINGS) {
				String value = connection.getProperty(name);
				if (value != null) {
					connectionItem.setValue(name, value);
				}
			}
			connectionItem.setValue("_hashcode", connection.getId());
			connectionItem.setValue("connectionobject", connection.getId());
		}
		return connectionItem;
	}

	/**
	 * Runs one operation and gives the rows it emits.
	 */
	List<ValueItem> run(String operation, String table, String rowId, ValueItem input) throws SQLException {
		OperationContext context = new OperationContext(input, this, connection);
		context.setParam("operation", operation);
		context.setParam("Table", table);
		context.setParam("TableName", table);
		context.setParam("RowId", rowId);
		try {
			new ExcelOperationExecutor().execute(context);
		} catch (RuntimeException e) {
			// RuntimeExceptions become DriverException with only the message text. SQLExceptions
			// pass through unchanged.
			throw new DriverException(e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return context.getRows();
	}

	/**
	 * The sheets (and defined names) of the workbook, as GetTables rows.
	 */
	public List<ValueItem> getTables() throws SQLException {
		return connection.getCache().getMetadata("tables", () -> run("GetTables", null, null, Items.create()));
	}

	/**
	 * The columns of a table, as GetColumns rows (RowId first).
	 */
	public List<ValueItem> getColumns(String table) throws SQLException {
		// Cached per exact table text, so names that differ only in case are fetched and cached
		// separately.
		return connection.getCache().getMetadata("columns:" + table, () -> run("GetColumns", table, null, Items.create()));
	}

	private ValueItem column(String name) throws SQLException {
		return column(statement, columns, name);
	}

	/**
	 * The column of that name among a table's GetColumns rows.
	 */
	static ValueItem column(SqlStatement statement, List<ValueItem> columns, String name) throws SQLException {
		for (ValueItem column : columns) {
			// The first column whose name matches, ignoring case, is returned.
			if (column.getValue("ColumnName").equalsIgnoreCase(name)) {
				return column;
			}
		}
		throw new DriverException("The table [" + statement.table + "] has no column named [" + name + "].");
	}

	/**
	 * Reads every row of the statement's table, page by page, keyed by column name.
	 */
	private List<ValueItem> readRows() throws SQLException {
		columns = getColumns(statement.table);
		queryItem = Items.create();
		queryItem.setValue("table", statement.table);
		FormulaContext ctx = new FormulaContext(this, columns, values);
		CellRangeCriteriaFormula formulas = new CellRangeCriteriaFormula();
		for (String name : new String[] { "Criteriaq", "CellRange", "OrderByq", "limit" }) {
			String value = formulas.evaluateFormula(name, ctx);
			// Only formulas that give a non-empty text are passed to QueryData.
			if (!NameUtils.isNullOrEmpty(value)) {
				queryItem.setValue(name, value);
			}
		}
		List<ValueItem> rows = new ArrayList<ValueItem>();
		String next = null;
		do {
			ValueItem input = Items.create();
			if (next != null) {
				input.setValue("rows@next", next);
			}
			next = null;
			// Each page's continuation comes from its last row that carries rows@next. An empty
			// page, or one without that value, ends the loop.
			for (ValueItem raw : run("QueryData", statement.table, null, input)) {
				next = raw.getValue("rows@next");
				ValueItem row = Items.create();
				for (ValueItem column : columns) {
					String internal = column.getValue("InternalColumnName");
					// The RowId column is read from "rowid"; other columns are read by their
					// lowercased internal name.
					row.setValue(column.getValue("ColumnName"), raw.getValue(internal.equalsIgnoreCase("RowId") ? "rowid" : internal.toLowerCase()));
				}
				rows.add(row);
			}
		} while (next != null);
		List<ValueItem> matching = new ArrayList<ValueItem>();
		for (ValueItem row : rows) {
			// WHERE is applied here to every row that was read, whatever the operation filtered
			// already.
			if (statement.where == null || matches(statement.where, row)) {
				matching.add(row);
			}
		}
		return matching;
	}

	private boolean matches(Condition condition, ValueItem row) throws SQLException {
		if (condition instanceof LogicalCondition) {
			LogicalCondition logical = (LogicalCondition) condition;
			// And stops after a false left side and Or after a true one, so the right side is not
			// evaluated in those cases.
			boolean left = matches(logical.left, row);
			if (logical.operator == LogicalCondition.Operator.And) {
				return left && matches(logical.right, row);
			}
			return left || matches(logical.right, row);
		}
		ComparisonCondition comparison = (ComparisonCondition) condition;
		ValueItem column = column(resolveAlias(statement, comparison.column.name));
		String actual = row.getValue(column.getValue("ColumnName"));
		String expected = valueOf(comparison.value);
		// A null on either side fails every operator, "<>" included.
		if (actual == null || expected == null) {
			return false;
		}
		int order = compare(actual, expected, column.getValue("SystemDataType"));
		switch (comparison.operator) {
		case "=":
			return order == 0;
		case "!=":
		case "<>":
			return order != 0;
		case ">":
			return order > 0;
		case "<":
			return order < 0;
		case ">=":
			return order >= 0;
		// Operators not listed above, including "<=", take this branch.
		default:
			return order <= 0;
		}
	}

	/**
	 * The column an alias of the select list stands for; other names as they are.
	 */
	static String resolveAlias(SqlStatement statement, String name) {
		for (ColumnAlias alias : statement.aliases) {
			if (alias.alias.equalsIgnoreCase(name)) {
				// The loop does not stop, so when several aliases match, the last one wins.
				name = alias.name;
			}
		}
		return name;
	}

	/**
	 * Compares two values of a column by its type: numbers as numbers, dates as dates, the rest
	 * as text ignoring case.
	 */
	private static int compare(String a, String b, String type) {
		if ("int".equalsIgnoreCase(type) || "double".equalsIgnoreCase(type)) {
			try {
				return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
			} catch (NumberFormatException e) {
				// text that is not a number compares as text
			}
		}
		if ("datetime".equalsIgnoreCase(type)) {
			try {
				return DateParser.parse(a).toDate().compareTo(DateParser.parse(b).toDate());
			} catch (Exception e) {
				// text that is not a date compares as text
			}
		}
		return a.compareToIgnoreCase(b);
	}

	/**
	 * The text of a value: a literal's, or the value bound to a parameter.
	 */
	private String valueOf(TypedValue value) throws SQLException {
		if (value.isParameter()) {
			ParameterBinding bound = UrlParser.find(values, value.text);
			if (bound == null) {
				throw new DriverException("No value is bound to the parameter [" + value.text + "].");
			}
			// A parameter bound to null gives null, which makes any comparison with it false.
			return bound.value == null ? null : String.valueOf(bound.value);
		}
		return value.text;
	}

	/**
	 * SELECT: the matching rows, sorted, limited and projected onto the select list.
	 */
	public ResultTable executeQuery(java.sql.Statement owner) throws SQLException {
		SelectStatement select = (SelectStatement) statement;
		// Offline, the cache database applies WHERE, ORDER BY and LIMIT; AutoCache keeps the rows read
		CacheStore cache = connection.getCache();
		// The columns field is assigned in both branches because column() below reads it.
		List<ValueItem> rows = cache.isOffline() ? cache.select(select, columns = getColumns(statement.table), this::valueOf) : readRows();
		if (cache.isAutoCache() && !cache.isOffline()) {
			// The last argument is true only when the whole table was read, with no WHERE and no
			// LIMIT.
			cache.store(statement.table, columns, rows, statement.where == null && select.limit < 0);
		}
		if (!select.orderBy.isEmpty()) {
			final List<ValueItem> order = new ArrayList<ValueItem>();
			for (String name : select.orderBy) {
				ValueItem column = null;
				for (SelectColumn item : select.columns) {
					if (item.function != null && name.equalsIgnoreCase(item.alias)) {
						// an alias of a function: its value in each row, kept under the alias and sorted as
						// numbers when every value is one, else as text
						column = Items.create();
						// The leading space keeps the sort value apart from any real column name.
						column.setValue("ColumnName", " " + item.alias);
						column.setValue("SystemDataType", "double");
						for (ValueItem row : rows) {
							String value = evaluate(item, row);
							row.setValue(" " + item.alias, value);
							if (value != null && !ExcelFormatUtils.isNumeric(value)) {
								column.setValue("SystemDataType", "string");
							}
						}
					}
				}
				order.add(column != null ? column : column(resolveAlias(statement, name)));
			}
			Collections.sort(rows, new Comparator<ValueItem>() {
				public int compare(ValueItem a, ValueItem b) {
					for (int i = 0; i < order.size(); i++) {
						String name = order.get(i).getValue("ColumnName");
						String x = a.getValue(name);
						String y = b.getValue(name);
						// Nulls sort before values; Desc reverses that order as well.
						// orderDirections must be in the same order as orderBy.
						int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : SqlQuery.compare(x, y, order.get(i).getValue("SystemDataType"));
						if (c != 0) {
							return select.orderDirections.get(i) == SortDirection.Desc ? -c : c;
						}
					}
					return 0;
				}
			});
		}
		// Offline, the cache has already applied OFFSET and LIMIT. Otherwise, for example, offset
		// 5 and limit 10 over 12 rows keeps rows 5 to 11. A limit below 0 means no limit.
		int from = cache.isOffline() ? 0 : Math.min(select.offset, rows.size());
		int to = select.limit < 0 || cache.isOffline() ? rows.size() : Math.min(rows.size(), from + select.limit);
		// subList gives a view of rows, not a copy.
		rows = rows.subList(from, to);
		List<SelectColumn> list = select.columns;
		if (list.isEmpty()) {
			list = new ArrayList<SelectColumn>();
			for (ValueItem column : columns) {
				list.add(new SelectColumn(column.getValue("ColumnName")));
			}
		}
		ColumnDefinition[] definitions = new ColumnDefinition[list.size()];
		for (int i = 0; i < definitions.length; i++) {
			SelectColumn item = list.get(i);
			int type = Types.VARCHAR;
			String name = item.label();
			if (item.function == null && item.literal == null) {
				ValueItem column = column(item.name);
				type = sqlType(column.getValue("SystemDataType"));
				if (item.alias == null) {
					// An unaliased column is labelled with its declared name rather than the case
					// written in the query.
					name = column.getValue("ColumnName");
				}
			}
			definitions[i] = new ColumnDefinition(name, 2000, type);
		}
		List<ValueItem> result = new ArrayList<ValueItem>();
		for (ValueItem row : rows) {
			ValueItem out = Items.create();
			for (int i = 0; i < definitions.length; i++) {
				out.setValue(definitions[i].name, evaluate(list.get(i), row));
			}
			result.add(out);
		}
		return new ResultTable(definitions, result, owner);
	}

	private String evaluate(SelectColumn item, ValueItem row) throws SQLException {
		if (item.literal != null) {
			return valueOf(item.literal);
		}
		if (item.function == null) {
			return row.getValue(column(item.name).getValue("ColumnName"));
		}
		String[] args = new String[item.args.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = evaluate(item.args.get(i), row);
		}
		return call(item.function, args);
	}

	/**
	 * Calls the scalar function FormatterRegistry holds under the name (with or without the 2
	 * suffix of its formatter id) with the argument texts.
	 */
	static String call(String function, String[] args) throws SQLException {
		String id = "RSSBUS.FORMATTERS." + function.toUpperCase();
		// The id ending in 2 takes priority over the plain id.
		Class type = FormatterRegistry.getFormatterClass(id + "2");
		if (type == null) {
			type = FormatterRegistry.getFormatterClass(id);
		}
		if (type == null) {
			throw new DriverException("The function [" + function + "] does not exist.");
		}
		try {
			Object instance = type.getDeclaredConstructor().newInstance();
			if (instance instanceof ScalarFunction) {
				return ((ScalarFunction) instance).evaluate(args);
			}
			if (instance instanceof BaseFunction) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					if (args[i] == null) {
						// a NULL argument gives NULL, as the SQL functions do
						return null;
					}
					double[] number = new double[1];
					// Texts that parse as numbers are passed to the function as Double; others are
					// passed as text.
					values[i] = ExcelFormatUtils.tryParseDouble(args[i], number) ? (Object) number[0] : args[i];
				}
				Object result = ((BaseFunction) instance).evaluate(values, false);
				if (result instanceof ErrorValue) {
					throw new DriverException(function.toUpperCase() + ": the arguments give " + ((ErrorValue) result).getMessage() + ".");
				}
				// A whole-number result is written without a fraction: 3.0 becomes "3".
				if (result instanceof Double && (Double) result == Math.rint((Double) result)) {
					return String.valueOf(((Double) result).longValue());
				}
				return result == null ? null : String.valueOf(result);
			}
			String[] rest = new String[Math.max(0, args.length - 1)];
			// The first argument is the value and the rest are the formatter's arguments. Example:
			// a, b, c gives format("a", [b, c]), and no arguments give format(null, []).
			System.arraycopy(args, Math.min(1, args.length), rest, 0, rest.length);
			return ((Formatter) instance).format(args.length > 0 ? args[0] : null, rest);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Exceptions thrown inside the constructor are unwrapped so that their own message is
			// reported.
			throw new DriverException(e.getCause().getMessage());
		} catch (Exception e) {
			throw new DriverException(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	/**
	 * INSERT, UPDATE, DELETE or SET: the number of rows changed (0 for SET). An INSERT's RowId is
	 * left in lastRowId.
	 */
	public int executeUpdate() throws SQLException {
		if (statement instanceof SetStatement) {
			SetStatement set = (SetStatement) statement;
			for (int i = 0; i < set.getCount(); i++) {
				// SET runs before the ReadOnly check, so SET can still change ReadOnly on a
				// read-only connection.
				connection.setProperty(set.getName(i), set.getValue(i));
			}
			return 0;
		}
		if (NameUtils.toBoolean(connection.getProperty("ReadOnly"), false)) {
			throw new DriverException("The connection is read-only: Set ReadOnly to false to change the workbook.");
		}
		if (statement instanceof InsertStatement) {
			InsertStatement insert = (InsertStatement) statement;
			columns = getColumns(insert.table);
			queryItem = Items.create();
			queryItem.setValue("table", insert.table);
			List<ValueItem> out = run("AppendRow", insert.table, null, input(insert.columns, insert.values));
			// lastRowId takes the RowId of the last row the operation emits, or null when it emits
			// none.
			lastRowId = out.isEmpty() ? null : out.get(out.size() - 1).getValue("RowId");
			return 1;
		}
		List<ValueItem> rows = readRows();
		List<Integer> rowIds = new ArrayList<Integer>();
		for (ValueItem row : rows) {
			// A RowId that is not an integer throws NumberFormatException before anything is
			// changed.
			rowIds.add(Integer.valueOf(row.getValue("RowId")));
		}
		if (statement instanceof UpdateStatement) {
			UpdateStatement update = (UpdateStatement) statement;
			ValueItem input = input(update.columns, update.values);
			for (Integer rowId : rowIds) {
				// The same input is applied to every matching row.
				run("UpdateRow", update.table, rowId.toString(), input);
			}
		} else if (statement.where == null) {
			if (!rowIds.isEmpty()) {
				// Without WHERE, a single DeleteRow with no RowId is issued, and only when the
				// table has rows.
				run("DeleteRow", statement.table, null, Items.create());
			}
		} else {
			// Rows are deleted from the highest RowId down, so each delete follows those of higher
			// rows.
			Collections.sort(rowIds, Collections.reverseOrder());
			for (Integer rowId : rowIds) {
				run("DeleteRow", statement.table, rowId.toString(), Items.create());
			}
		}
		// The count is the number of rows that matched, not a count confirmed by the operations.
		return rowIds.size();
	}

	/** The RowId of the row the last INSERT added. */
	public String lastRowId;

	/**
	 * The values of a write keyed by the columns' internal names.
	 */
	private ValueItem input(List<String> names, List<TypedValue> given) throws SQLException {
		ValueItem input = Items.create();
		// names and given must line up by index. Values are keyed by the column's internal name.
		for (int i = 0; i < names.size(); i++) {
			ValueItem column = column(names.get(i));
			if (NameUtils.toBoolean(column.getValue("IsReadOnly"), false)) {
				throw new DriverException("The column [" + names.get(i) + "] is read-only.");
			}
			input.setValue(column.getValue("InternalColumnName"), valueOf(given.get(i)));
		}
		return input;
	}

	static int sqlType(String systemDataType) {
		if ("int".equalsIgnoreCase(systemDataType)) {
			return Types.INTEGER;
		}
		if ("double".equalsIgnoreCase(systemDataType)) {
			return Types.DOUBLE;
		}
		if ("bool".equalsIgnoreCase(systemDataType)) {
			return Types.BOOLEAN;
		}
		if ("datetime".equalsIgnoreCase(systemDataType)) {
			return Types.TIMESTAMP;
		}
		// Any other type, or none, is reported as VARCHAR.
		return Types.VARCHAR;
	}
}
