package TorteBex;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The column descriptions of a ResultTable, taken from its ColumnDefinitions.
 */
public class ResultTableMetaData implements ResultSetMetaData {
	private final ColumnDefinition[] columns;

	public ResultTableMetaData(ColumnDefinition[] columns) {
		this.columns = columns;
	}

	private ColumnDefinition column(int column) throws SQLException {
		// Every method validates the index first, even where its answer is fixed, so a bad index
		// always throws.
		if (column < 1 || column > columns.length) {
			throw new DriverException("Column index " + column + " is out of range.");
		}
		return columns[column - 1];
	}

	public int getColumnCount() throws SQLException {
		return columns.length;
	}

	public String getColumnName(int column) throws SQLException {
		return column(column).name;
	}

	public String getColumnLabel(int column) throws SQLException {
		// The label is always the column name.
		return column(column).name;
	}

	public int getColumnType(int column) throws SQLException {
		return column(column).sqlType;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return column(column).dataType;
	}

	/**
	 * The Java class that ResultTable.getObject returns for the column.
	 */
	public String getColumnClassName(int column) throws SQLException {
		// Must mirror the switch in ResultTable.getObject; a type added there needs the same class
		// here.
		switch (column(column).sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.class.getName();
		case Types.BIGINT:
			return Long.class.getName();
		case Types.REAL:
			return Float.class.getName();
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.class.getName();
		case Types.DECIMAL:
		case Types.NUMERIC:
			return java.math.BigDecimal.class.getName();
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.class.getName();
		case Types.DATE:
			return java.sql.Date.class.getName();
		case Types.TIME:
			return java.sql.Time.class.getName();
		case Types.TIMESTAMP:
			return java.sql.Timestamp.class.getName();
		default:
			return String.class.getName();
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return column(column).size;
	}

	public int getPrecision(int column) throws SQLException {
		// Precision is the column size, and scale is always 0, even for DECIMAL or NUMERIC.
		return column(column).size;
	}

	public int getScale(int column) throws SQLException {
		column(column);
		return 0;
	}

	public boolean isSigned(int column) throws SQLException {
		// BIT, BOOLEAN, dates, times and text count as unsigned.
		switch (column(column).sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return true;
		default:
			return false;
		}
	}

	public int isNullable(int column) throws SQLException {
		column(column);
		// Every column is reported as nullable.
		return columnNullable;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		String clause = column(column).identityClause;
		// Any non-empty identity clause marks the column as auto-increment.
		return clause != null && clause.length() > 0;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		// True exactly when getObject returns text, that is, for every SQL type outside the
		// switch.
		return getColumnClassName(column).equals(String.class.getName());
	}

	public boolean isSearchable(int column) throws SQLException {
		column(column);
		return true;
	}

	public boolean isCurrency(int column) throws SQLException {
		column(column);
		return false;
	}

	public String getSchemaName(int column) throws SQLException {
		column(column);
		return "";
	}

	public String getTableName(int column) throws SQLException {
		column(column);
		return "";
	}

	public String getCatalogName(int column) throws SQLException {
		column(column);
		return "";
	}

	public boolean isReadOnly(int column) throws SQLException {
		column(column);
		return true;
	}

	public boolean isWritable(int column) throws SQLException {
		column(column);
		return false;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		column(column);
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new DriverException("The metadata does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
