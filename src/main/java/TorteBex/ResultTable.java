package TorteBex;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A forward-only, read-only result set over rows held in memory. Each row is an item (ValueItem)
 * whose values are keyed by the column names; the values are text and are converted on reading.
 */
public class ResultTable implements ResultSet {
	/**
	 * Read live: every bound check uses rows.size() at the time of the call, so changing the list
	 * moves where the cursor ends.
	 */
	public List<ValueItem> rows;
	private final ColumnDefinition[] columns;
	private final Statement statement;
	/**
	 * 0 is before the first row, 1 to rows.size() is a current row, and rows.size() + 1 is after
	 * the last; next() never goes past that.
	 */
	private int row = 0;
	private boolean closed = false;
	/**
	 * Set by every read of a cell, so wasNull() answers for the most recent getter only; number()
	 * and the date readers also set it for blank text.
	 */
	private boolean lastWasNull = false;
	private int fetchSize = 0;

	public ResultTable(ColumnDefinition[] columns, List<ValueItem> rows, Statement statement) {
		this.columns = columns;
		this.rows = rows;
		this.statement = statement;
	}

	public ColumnDefinition[] getColumns() {
		return columns;
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new DriverException("The result set is closed.");
		}
	}

	/**
	 * The text of a column in the current row; null when the cell has no value.
	 */
	private String value(int columnIndex) throws SQLException {
		checkOpen();
		// Before next(), and after next() returned false, there is no row to read.
		if (row < 1 || row > rows.size()) {
			throw new DriverException("The result set has no current row.");
		}
		if (columnIndex < 1 || columnIndex > columns.length) {
			throw new DriverException("Column index " + columnIndex + " is out of range.");
		}
		// Looked up by column name, not position, so the item's values must be keyed by exactly
		// the names in columns.
		String value = rows.get(row - 1).getValue(columns[columnIndex - 1].name);
		lastWasNull = (value == null);
		return value;
	}

	private BigDecimal number(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		// Blank or whitespace-only text counts as SQL NULL for numbers, so lastWasNull is set here
		// even though value() saw text.
		if (value == null || value.trim().length() == 0) {
			lastWasNull = true;
			return null;
		}
		try {
			// Surrounding spaces are dropped, so " 12.50 " reads as 12.50; exponent forms such as
			// 1E3 are accepted by BigDecimal.
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			throw new DriverException("The value [" + value + "] of column " + columnIndex + " is not a number.");
		}
	}

	public boolean next() throws SQLException {
		checkOpen();
		// Stopping at rows.size() + 1 keeps repeated calls after the end returning false without
		// the position growing; on an empty list the first call moves 0 to 1 and returns false.
		if (row <= rows.size()) {
			row++;
		}
		return row <= rows.size();
	}

	public void close() throws SQLException {
		// Nothing is released; later reads and next() throw through checkOpen, but methods that
		// skip it, such as getMetaData, still answer.
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean wasNull() throws SQLException {
		return lastWasNull;
	}

	public int findColumn(String columnLabel) throws SQLException {
		for (int i = 0; i < columns.length; i++) {
			// Case-insensitive; with duplicate names the first column wins.
			if (columns[i].name.equalsIgnoreCase(columnLabel)) {
				return i + 1;
			}
		}
		throw new DriverException("The result set has no column named [" + columnLabel + "].");
	}

	public String getString(int columnIndex) throws SQLException {
		return value(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		// Only "true" in any case or "1", after trimming, is true; "yes", "0", blank and NULL give
		// false, with wasNull() true only for NULL.
		return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
	}

	public byte getByte(int columnIndex) throws SQLException {
		BigDecimal n = number(columnIndex);
		// NULL or blank gives 0; byteValue keeps only the low eight bits, so "300" reads as 44 and
		// "12.9" as 12.
		return n == null ? 0 : n.byteValue();
	}

	public short getShort(int columnIndex) throws SQLException {
		BigDecimal n = number(columnIndex);
		return n == null ? 0 : n.shortValue();
	}

	public int getInt(int columnIndex) throws SQLException {
		BigDecimal n = number(columnIndex);
		// Fractions are truncated toward zero ("-7.8" gives -7) and values beyond the int range
		// keep their low 32 bits instead of failing.
		return n == null ? 0 : n.intValue();
	}

	public long getLong(int columnIndex) throws SQLException {
		BigDecimal n = number(columnIndex);
		return n == null ? 0 : n.longValue();
	}

	public float getFloat(int columnIndex) throws SQLException {
		BigDecimal n = number(columnIndex);
		// Values beyond the float range become infinity; NULL or blank gives 0.
		return n == null ? 0 : n.floatValue();
	}

	public double getDouble(int columnIndex) throws SQLException {
		BigDecimal n = number(columnIndex);
		return n == null ? 0 : n.doubleValue();
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return number(columnIndex);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal n = number(columnIndex);
		// HALF_UP rounding: "2.345" at scale 2 gives 2.35 and "-2.345" gives -2.35; a smaller
		// scale never throws because a rounding mode is given.
		return n == null ? null : n.setScale(scale, RoundingMode.HALF_UP);
	}

	/**
	 * Reads "yyyy-mm-dd", "yyyy-mm-dd hh:mm:ss[.f]" or the same with 'T' between date and time.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		// Blank text counts as NULL here, as in number().
		if (value == null || value.trim().length() == 0) {
			lastWasNull = true;
			return null;
		}
		// Every 'T' becomes a space, so text with a 'T' separator reads like the space form.
		String text = value.trim().replace('T', ' ');
		try {
			// Ten characters is taken as a date alone and reads as local midnight; any other
			// length must suit Timestamp.valueOf, which needs seconds, so "hh:mm" without them
			// fails.
			if (text.length() == 10) {
				return new Timestamp(Date.valueOf(text).getTime());
			}
			return Timestamp.valueOf(text);
		} catch (IllegalArgumentException e) {
			// Date.valueOf and Timestamp.valueOf both report bad text with
			// IllegalArgumentException; the message carries the raw, untrimmed text.
			throw new DriverException("The value [" + value + "] of column " + columnIndex + " is not a date and time.");
		}
	}

	public Date getDate(int columnIndex) throws SQLException {
		Timestamp ts = getTimestamp(columnIndex);
		// Drops the time of day, working in the local zone through LocalDateTime.
		return ts == null ? null : Date.valueOf(ts.toLocalDateTime().toLocalDate());
	}

	public Time getTime(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		// Plain "hh:mm:ss" is read directly, with the colon position tested on the untrimmed text;
		// anything else must be a date or timestamp, of which only the time of day is kept, so a
		// date alone gives midnight.
		if (value != null && value.trim().length() == 8 && value.indexOf(':') == 2) {
			return Time.valueOf(value.trim());
		}
		Timestamp ts = getTimestamp(columnIndex);
		// Time.valueOf(LocalTime) drops fractional seconds.
		return ts == null ? null : Time.valueOf(ts.toLocalDateTime().toLocalTime());
	}

	/**
	 * The value as the Java type of the column's SQL type.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		// Absent cells return null before the type switch; blank text still reaches the getters
		// below, which decide per type.
		if (value == null) {
			return null;
		}
		// Must stay in step with ResultTableMetaData.getColumnClassName, which reports the class
		// returned here.
		switch (columns[columnIndex - 1].sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			// The numeric getters return 0 for blank text, so lastWasNull turns that back into
			// null.
			return lastWasNull(getInt(columnIndex));
		case Types.BIGINT:
			return lastWasNull(getLong(columnIndex));
		case Types.REAL:
			return lastWasNull(getFloat(columnIndex));
		case Types.FLOAT:
		case Types.DOUBLE:
			return lastWasNull(getDouble(columnIndex));
		case Types.DECIMAL:
		case Types.NUMERIC:
			return getBigDecimal(columnIndex);
		case Types.BIT:
		case Types.BOOLEAN:
			// The text is known to be non-null here, so this is never null: blank gives false.
			return getBoolean(columnIndex);
		case Types.DATE:
			return getDate(columnIndex);
		case Types.TIME:
			return getTime(columnIndex);
		case Types.TIMESTAMP:
			return getTimestamp(columnIndex);
		default:
			// Other types return the raw text untouched, blank included.
			return value;
		}
	}

	/**
	 * Must wrap a getter's result directly: the argument is evaluated first, so the flag belongs
	 * to that read.
	 */
	private Object lastWasNull(Object value) {
		return lastWasNull ? null : value;
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value;
		// Exact class match only: primitive classes such as int.class, subclasses, and types such
		// as Float or Short are rejected.
		if (type == String.class) {
			value = getString(columnIndex);
		} else if (type == Integer.class) {
			value = lastWasNull(getInt(columnIndex));
		} else if (type == Long.class) {
			value = lastWasNull(getLong(columnIndex));
		} else if (type == Double.class) {
			value = lastWasNull(getDouble(columnIndex));
		} else if (type == Boolean.class) {
			// Null only for an absent cell; blank text gives false.
			value = getString(columnIndex) == null ? null : getBoolean(columnIndex);
		} else if (type == BigDecimal.class) {
			value = getBigDecimal(columnIndex);
		} else if (type == Timestamp.class) {
			value = getTimestamp(columnIndex);
		} else if (type == Date.class) {
			value = getDate(columnIndex);
		} else if (type == Time.class) {
			value = getTime(columnIndex);
		} else if (type == Object.class) {
			value = getObject(columnIndex);
		} else {
			throw new SQLFeatureNotSupportedException("Reading a column as " + type.getName() + " is not supported.");
		}
		// For Object.class the result's class follows the column's SQL type.
		return type.cast(value);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		// A fresh reader over the text on each call.
		return value == null ? null : new StringReader(value);
	}

	public String getNString(int columnIndex) throws SQLException {
		// No separate national character handling; the text is returned as stored.
		return getString(columnIndex);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public String getString(String columnLabel) throws SQLException {
		// The label overloads resolve through findColumn, so an unknown label throws before any
		// cell is read.
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// A new metadata object on each call, sharing this table's column array.
		return new ResultTableMetaData(columns);
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	public boolean isBeforeFirst() throws SQLException {
		// This and the three position tests below are false for an empty result.
		return row == 0 && rows.size() > 0;
	}

	public boolean isAfterLast() throws SQLException {
		return row > rows.size() && rows.size() > 0;
	}

	public boolean isFirst() throws SQLException {
		return row == 1 && rows.size() > 0;
	}

	public boolean isLast() throws SQLException {
		return row == rows.size() && rows.size() > 0;
	}

	public int getRow() throws SQLException {
		// After the last row there is no current row, reported as 0.
		return row <= rows.size() ? row : 0;
	}

	public int getType() throws SQLException {
		return TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() throws SQLException {
		return CONCUR_READ_ONLY;
	}

	public int getHoldability() throws SQLException {
		return CLOSE_CURSORS_AT_COMMIT;
	}

	public int getFetchDirection() throws SQLException {
		return FETCH_FORWARD;
	}

	public void setFetchDirection(int direction) throws SQLException {
		// Any direction other than forward is refused; forward is accepted and changes nothing.
		if (direction != FETCH_FORWARD) {
			throw new DriverException("This driver only supports FETCH_FORWARD.");
		}
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public void setFetchSize(int rows) throws SQLException {
		// Only stored and reported back; all rows are already in memory, so it has no effect on
		// reading.
		fetchSize = rows;
	}

	public SQLWarning getWarnings() throws SQLException {
		// No warnings are ever recorded, so clearWarnings has nothing to do.
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
	}

	public boolean rowUpdated() throws SQLException {
		return false;
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only types this object already is can be unwrapped; there is no inner object.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new DriverException("The result set does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	private static SQLException forwardOnly() {
		// Cursor moves fail with DriverException, while updates and unsupported reads use
		// SQLFeatureNotSupportedException, so a caller catching one does not catch the other.
		return new DriverException("This driver only supports TYPE_FORWARD_ONLY cursors.");
	}

	private static SQLException readOnly() {
		return new SQLFeatureNotSupportedException("This driver only supports CONCUR_READ_ONLY cursors.");
	}

	private static SQLException notSupported() {
		return new SQLFeatureNotSupportedException("This operation is not supported.");
	}
	public boolean absolute(int rows) throws SQLException {
		throw forwardOnly();
	}

	public boolean first() throws SQLException {
		throw forwardOnly();
	}

	public boolean last() throws SQLException {
		throw forwardOnly();
	}

	public boolean previous() throws SQLException {
		throw forwardOnly();
	}

	public boolean relative(int rows) throws SQLException {
		throw forwardOnly();
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		throw notSupported();
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		throw notSupported();
	}

	public URL getURL(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public URL getURL(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public Array getArray(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public Array getArray(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public Clob getClob(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public Clob getClob(String columnLabel) throws SQLException {
		throw notSupported();
	}

	/**
	 * Calendar-based readers are not supported; the overloads without a calendar work in the local
	 * zone.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		throw notSupported();
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		throw notSupported();
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public Ref getRef(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public Ref getRef(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw notSupported();
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw notSupported();
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw notSupported();
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		throw notSupported();
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw notSupported();
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		throw notSupported();
	}

	public void afterLast() throws SQLException {
		throw forwardOnly();
	}

	public void beforeFirst() throws SQLException {
		throw forwardOnly();
	}

	public void cancelRowUpdates() throws SQLException {
		throw readOnly();
	}

	public void deleteRow() throws SQLException {
		throw readOnly();
	}

	public void insertRow() throws SQLException {
		throw readOnly();
	}

	public void moveToCurrentRow() throws SQLException {
		throw readOnly();
	}

	public void moveToInsertRow() throws SQLException {
		throw readOnly();
	}

	public void refreshRow() throws SQLException {
		throw readOnly();
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw readOnly();
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw readOnly();
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw readOnly();
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw readOnly();
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw readOnly();
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw readOnly();
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw readOnly();
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw readOnly();
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw readOnly();
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw readOnly();
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw readOnly();
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw readOnly();
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw readOnly();
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw readOnly();
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw readOnly();
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		throw readOnly();
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw readOnly();
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		throw readOnly();
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		throw readOnly();
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		throw readOnly();
	}

	public void updateNull(int columnIndex) throws SQLException {
		throw readOnly();
	}

	public void updateNull(String columnLabel) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw readOnly();
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw readOnly();
	}

	public void updateRow() throws SQLException {
		throw readOnly();
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw readOnly();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw readOnly();
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw readOnly();
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		throw readOnly();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw readOnly();
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		throw readOnly();
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw readOnly();
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		throw readOnly();
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw readOnly();
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw readOnly();
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw readOnly();
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw readOnly();
	}
}

