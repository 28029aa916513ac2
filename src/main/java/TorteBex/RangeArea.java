package TorteBex;

/**
 * An area of a sheet: sheet index, first row and column, row and column counts.
 */
class RangeArea extends CellRange {
    private final int sheetIndex;
    private final int rowCount;
    private final int firstRow;
    private final int columnCount;
    private final int firstColumn;

    /**
     * The counts come before the first row and column in the parameter order.
     */
    public RangeArea(int sheetIndex, int rowCount, int firstRow, int columnCount, int firstColumn) {
        this.sheetIndex = sheetIndex;
        this.rowCount = rowCount;
        this.firstRow = firstRow;
        this.columnCount = columnCount;
        this.firstColumn = firstColumn;
    }

    @Override
    public RangeArea getArea() {
        return this;
    }

    public int getSheetIndex() { return sheetIndex; }
    public int getRowCount() { return rowCount; }
    public int getColumnCount() { return columnCount; }

    @Override
    public int getFirstRow() { return firstRow; }

    @Override
    public int getFirstColumn() { return firstColumn; }

    /**
     * First row 3 with 4 rows gives 6. A count of 0 gives the row before the first.
     */
    @Override
    public int getLastRow() { return firstRow + rowCount - 1; }

    @Override
    public int getLastColumn() { return firstColumn + columnCount - 1; }
}
