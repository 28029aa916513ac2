package TorteBex;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs a named operation of a table outside a SQL statement, through the driver's operation path
 * (SqlQuery, ExcelOperationExecutor), and hands its rows to the caller's parameters.
 */
public class SqlOperations {
	/**
	 * A new, not yet opened connection with the settings of a URL: jdbc:excel:Name=Value;... or
	 * the Name=Value pairs alone.
	 */
	public static DbConnectionHandle openConnection(String url) throws DriverException {
		DbConnectionHandle connection = new DbConnectionHandle("JDBC Driver");
		connection.url = url;
		// The search is done on the lowercased URL, so "EXCEL:" also matches. The prefix is
		// stripped only when the URL starts with "jdbc:", which is case-sensitive.
		int at = url.toLowerCase().indexOf("excel:");
		Hashtable pairs = UrlParser.parseParameters(url.startsWith("jdbc:") && at >= 0 ? url.substring(at + 6) : url);
		for (Object name : pairs.keySet()) {
			// Values are trimmed; names are kept as parsed.
			connection.setProperty((String) name, ((String) pairs.get(name)).trim());
		}
		return connection;
	}

	/**
	 * The connection the parameters' operation runs on.
	 */
	public static DbConnectionHandle getConnection(Parameters params) {
		return params.connection;
	}

	/**
	 * The inputs named param:X, as the operation's input X.
	 */
	public static ValueItem getArguments(Parameters params) {
		ValueItem arguments = Items.create();
		for (String name : params.getInput().getNames()) {
			// The prefix test ignores case. The 6 removes "param:" and keeps the rest of the name
			// unchanged.
			if (name.toLowerCase().startsWith("param:")) {
				arguments.setValue(name.substring(6), params.getInput().getValue(name));
			}
		}
		return arguments;
	}

	/**
	 * The operation of that name on the table the arguments name. The mode is the caller's; the
	 * Excel operations take none.
	 */
	public static QueryHandle prepareQuery(DbConnectionHandle connection, String operation, ValueItem arguments, int mode) {
		return new QueryHandle(new SqlQuery(null, connection, null), operation, arguments);
	}

	/**
	 * Runs the operation and outputs each row it answers.
	 */
	public static void runQuery(QueryHandle query, Parameters params) throws SQLException {
		List<ValueItem> rows = query.run();
		for (ValueItem row : rows) {
			for (String name : row.getNames()) {
				// Each output is set before pushRow, so a row's values are pushed together.
				params.setOutput(name, row.getValue(name));
			}
			params.pushRow();
		}
	}
}
