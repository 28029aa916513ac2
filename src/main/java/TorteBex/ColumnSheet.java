package TorteBex;

/**
 * A RowCursor for horizontal layouts and named-cell lookups.
 */
class ColumnSheet extends RowCursor {
	ColumnSheet(Parameters parameters, String handle) {
		super(parameters, handle);
	}

	/**
	 * Converts to RangeBounds and back so the RangeBounds overload does the resolving.
	 */
	CellBounds resolveRange(CellBounds bounds) {
		RangeBounds c = new RangeBounds();
		c.setAll(bounds.firstRow, bounds.firstColumn, bounds.lastRow, bounds.lastColumn);
		RangeBounds r = resolveRange(c);
		CellBounds result = new CellBounds();
		result.firstRow = r.startRow;
		result.firstColumn = r.startCol;
		result.lastRow = r.endRow;
		result.lastColumn = r.endCol;
		return result;
	}
}
