package TorteBex;

import cdata.jdbc.excel.ExcelConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the driver's JDBC objects: the connection over an open handle, its statements, and
 * in-memory result tables.
 */
public class StatementFactory {
	public static Connection createConnection(DbConnectionHandle handle) {
		return new ExcelConnection(handle);
	}

	public static Statement createStatement(AbstractConnection connection) throws SQLException {
		// A plain statement starts with no SQL text.
		return new DbStatement(connection, null);
	}

	public static PreparedStatement prepareStatement(String sql, AbstractConnection connection) throws SQLException {
		return new DbStatement(connection, sql);
	}

	public static CallableStatement prepareCall(String sql, AbstractConnection connection) throws SQLException {
		// Calls use the same statement class as prepared statements.
		return new DbStatement(connection, sql);
	}

	/**
	 * Builds a result table from values given row after row, one value per column; a
	 * short last row leaves its remaining columns without a value.
	 */
	public static ResultTable createResultTable(String[] values, ColumnDefinition[] columns, Statement statement) throws SQLException {
		List<ValueItem> rows = new ArrayList<ValueItem>();
		// Values fill rows column by column. 5 values over 2 columns give rows [v0,v1], [v2,v3],
		// [v4]. With no columns the loop does not run, since i += 0 would never advance.
		for (int i = 0; columns.length > 0 && i < values.length; i += columns.length) {
			ValueItem row = Items.create();
			for (int j = 0; j < columns.length && i + j < values.length; j++) {
				row.setValue(columns[j].name, values[i + j]);
			}
			rows.add(row);
		}
		return new ResultTable(columns, rows, statement);
	}
}
