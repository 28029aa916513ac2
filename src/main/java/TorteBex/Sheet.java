package TorteBex;

/**
 * A reader over the records of one sheet region: rows for a vertical layout (header location
 * Top or None), columns for a horizontal one (Left or NoneVertical). The cursor is the record's
 * 0-based sheet row (or column); a record's RowId is cursor + 1.
 */
abstract class Sheet extends ExcelConnector {
	/** The first and last column of the region. */
	static class Span {
		int start = -1;
		int end = -1;
	}

	protected Object lock = new Object();
	protected int cursor;
	protected int rowCount;
	/** The last record index of the region. */
	protected int lastRecord;
	/** The number of fields of a record. */
	protected int fieldCount;
	protected boolean nullAsEmpty;
	protected boolean emptyAsNull;
	/** The workbook's date1904 flag, which formatValue takes. */
	protected boolean date1904;
	protected String name;
	protected String fileName;
	protected CellBounds target;
	protected Span range = new Span();
	protected HeaderLocation headerLocation;
	protected OperationContext props;
	/** The sheet range the reader was asked for ("" for the whole sheet). */
	protected String rangeText = "";
	/** The record holding the headers (Top, Left), or the one before the first record. */
	protected int headerRecord;
	protected int firstRecord;
	protected int fieldFirst;

	/** The workbook the sheet name was resolved in: the connection's open one, else a new one. */
	protected Workbook book;

	Sheet(OperationContext props, String handle) {
		this.props = props;
		book = getWorkbook(props, handle, false, false);
		if (book == null) {
			book = createWorkbook(props);
		}
		// a sheet, a sheet#range, or a defined name
		rangeText = resolveSheet(props.getProperty("sheet"), book);
		name = book.getSheetName();
		// the workbook's date1904 flag, which the engine keeps
		date1904 = book.getSheetEngine().date1904;
		fileName = props.getProperty("file");
		headerLocation = parseHeaderLocation(props.getProperty("headerlocation"));
		// Any other or missing mode value leaves both switches off.
		nullAsEmpty = "ReadAsEmpty".equalsIgnoreCase(props.getProperty("NullValueMode"));
		emptyAsNull = "ReadAsNull".equalsIgnoreCase(props.getProperty("EmptyValueMode"));
	}

	protected boolean isVertical() {
		return headerLocation == HeaderLocation.Top || headerLocation == HeaderLocation.None;
	}

	protected CellBounds dimension() {
		return target;
	}

	/**
	 * Computes the region from the asked range, its open bounds taken from the sheet's
	 * dimension; the cursor goes before the first record.
	 */
	public void refresh() {
		CellBounds dim = dimension();
		if (dim.isEmpty()) {
			// a sheet part without a dimension element: the range its cells cover
			dim = CellBounds.parse(book.getDimension());
		}
		CellBounds asked = CellBounds.parse(rangeText);
		// A negative asked bound is open and comes from the dimension; first row and column are
		// clamped to 0.
		int firstRow = asked.firstRow >= 0 ? asked.firstRow : Math.max(dim.firstRow, 0);
		int firstCol = asked.firstColumn >= 0 ? asked.firstColumn : Math.max(dim.firstColumn, 0);
		int lastRow = asked.lastRow >= 0 ? asked.lastRow : dim.lastRow;
		int lastCol = asked.lastColumn >= 0 ? asked.lastColumn : dim.lastColumn;
		// Only Top and Left put a header record inside the region.
		boolean header = headerLocation == HeaderLocation.Top || headerLocation == HeaderLocation.Left;
		// a range narrowed by a RowId filter keeps the sheet's own header record
		boolean narrowed = header && !NameUtils.isNullOrEmpty(props.getProperty("cellrange"));
		if (isVertical()) {
			if (narrowed) {
				// The header then comes from the sheet's first used row, not from the narrowed
				// range.
				firstRow = Math.max(dim.firstRow, 0);
			}
			// Fields are columns and records are rows; e.g. B2:D9 (rows 1..8, columns 1..3) gives
			// 3 fields and records 1..8.
			fieldCount = lastCol - firstCol + 1;
			lastRecord = lastRow;
			firstRecord = firstRow;
		} else {
			if (narrowed) {
				firstCol = Math.max(dim.firstColumn, 0);
			}
			fieldCount = lastRow - firstRow + 1;
			lastRecord = lastCol;
			firstRecord = firstCol;
		}
		// A range whose last bound comes before its first gives 0 fields, not a negative count.
		fieldCount = Math.max(fieldCount, 0);
		fieldFirst = isVertical() ? firstCol : firstRow;
		// Without a header the header record is one before the first record, which holds no data.
		headerRecord = header ? firstRecord : firstRecord - 1;
		setRegion(firstRow, firstCol, lastRow, lastCol);
		// One before firstRecord: with a header this is before the header itself, unlike
		// updateCursor.
		cursor = firstRecord - 1;
		rowCount = 0;
	}

	protected void setRegion(int firstRow, int firstCol, int lastRow, int lastCol) {
		// Only the column span is kept here, in both layouts.
		range.start = firstCol;
		range.end = lastCol;
	}

	/**
	 * Puts the cursor before the first data record: on the header record when there is one.
	 */
	public void updateCursor() {
		cursor = headerRecord;
	}

	abstract boolean nextRecord(boolean skipEmpty);

	abstract void reset();

	/** The value of field i of the current record. */
	abstract String getFieldValue(int index);

	abstract DataType getColumnType(int index);

	/**
	 * By default a value has its column's type; the method can be overridden.
	 */
	DataType getValueType(int index) {
		return getColumnType(index);
	}

	abstract void skipTo(int record);

	/**
	 * The fields' internal names, cell prefixes: column letters (vertical) or R and the sheet
	 * row (horizontal).
	 */
	String[] getHeaderNames() {
		String[] names = new String[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			// E.g. fieldStart 2 gives C, D, ... vertically and R3, R4, ... horizontally, as sheet
			// rows are 1-based.
			names[i] = isVertical() ? ExcelFormatUtils.indexToColumnLetters(fieldStart() + i) : "R" + (fieldStart() + i + 1);
		}
		return names;
	}

	/** The sheet column (vertical) or row (horizontal) of the first field. */
	protected int fieldStart() {
		return fieldFirst;
	}

	int getCursor() {
		return cursor;
	}

	int getOffset() {
		return rowCount;
	}

	int getFieldCount() {
		return fieldCount;
	}

	HeaderLocation getHeaderLocation() {
		return headerLocation;
	}

	/** True while the cursor is on the header record. */
	boolean isOnHeader() {
		// Without a header the header record holds no data, so this is false.
		return cursor == headerRecord && (headerLocation == HeaderLocation.Top || headerLocation == HeaderLocation.Left);
	}
}
