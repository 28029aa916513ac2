package TorteBex;

/**
 * A CellBounds whose bounds the readers also name start/end (startRow, startCol, endRow, endCol)
 * and, for the first cell, row and column. parse sets every name; code that changes one set of
 * names reads that set.
 */
public class RangeBounds extends CellBounds {
	public int startRow = -1;
	public int startCol = -1;
	public int endRow = -1;
	public int endCol = -1;
	public int row = -1;
	public int column = -1;

	public static RangeBounds parse(String range) {
		RangeBounds c = new RangeBounds();
		c.read(range);
		// Copies the bounds read into every alias, so all names agree after parse.
		c.setAll(c.firstRow, c.firstColumn, c.lastRow, c.lastColumn);
		return c;
	}

	void setAll(int firstRow, int firstColumn, int lastRow, int lastColumn) {
		this.firstRow = startRow = row = firstRow;
		this.firstColumn = startCol = column = firstColumn;
		this.lastRow = endRow = lastRow;
		this.lastColumn = endCol = lastColumn;
	}

	/**
	 * True when isEmpty is true; the aliases are not consulted.
	 */
	public boolean isDefault() {
		return isEmpty();
	}

	/**
	 * Rows 2 to 5 give 4.
	 */
	public int rowCount() {
		return lastRow - firstRow + 1;
	}

	public int columnCount() {
		return lastColumn - firstColumn + 1;
	}
}
