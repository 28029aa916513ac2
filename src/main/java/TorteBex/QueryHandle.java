package TorteBex;

import java.sql.SQLException;
import java.util.List;

/**
 * A named operation prepared on a connection, with its arguments.
 */
public class QueryHandle {
	private final SqlQuery query;
	private final String operation;
	private final ValueItem arguments;

	QueryHandle(SqlQuery query, String operation, ValueItem arguments) {
		this.query = query;
		this.operation = operation;
		this.arguments = arguments;
	}

	List<ValueItem> run() throws SQLException {
		// The table and the RowId are taken from the arguments by name.
		return query.run(operation, arguments.getValue("table"), arguments.getValue("RowId"), arguments);
	}

	/**
	 * Nothing is held between runs: the connection keeps its workbook until it is closed.
	 */
	public void close() {
	}
}
