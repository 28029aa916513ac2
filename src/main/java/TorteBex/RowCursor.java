/*
 * Reads cell values from an opened workbook one record at a time. A cursor advances over rows, or
 * over columns for side-header layouts. The constructor opens the workbook, takes its used
 * dimension as the default target range and calls refresh. Each cell read selects a one-cell range
 * in the shared workbook and then reads it, so these pairs run under the lock to keep another
 * thread from moving the selection in between.
 */
package TorteBex;

class RowCursor extends AbstractSheetReader
{
  public RowCursor(OperationContext props, String handle)
    throws EncodingException
  {
    super(props, handle);

    this.workbook.open();

    this.target = RangeBounds.parse(this.workbook.getDimension());

    refresh();
  }

  @Override
  public String getFieldValue(int columnIndex) {
    String result = null;

    synchronized (this.lock) {
      // For header locations other than None or Top, records run down columns: the column index
      // adds to range.startRow to give the row, and the cursor gives the column. Otherwise the
      // cursor is the row and the index adds to range.startCol.
      if ((this.headerLocation != ExcelConnector.HeaderLocation.None) && (this.headerLocation != ExcelConnector.HeaderLocation.Top)) {
        this.workbook.selectRange(columnIndex + this.range.startRow, this.cursor, 1, 1);
      }
      else {
        this.workbook.selectRange(this.cursor, this.range.startCol + columnIndex, 1, 1);
      }
      result = this.workbook.getValue();

      // A null value becomes empty text only when nullAsEmpty is set, and a blank value becomes
      // null only when emptyAsNull is set. Any other value is formatted by its cell type and the
      // date1904 setting.
      if (result == null) {
        if (this.nullAsEmpty) {
          result = "";
        }
      }
      else if (result.trim().equals("")) {
        if (this.emptyAsNull) {
          result = null;
        }
      }
      else
      {
        ExcelConnector.DataType type = getCellType(this.workbook);
        result = formatValue(result, type, this.date1904);
      }
    }

    return result;
  }

  /**
   * Reads the cell at an absolute row and column, returning empty text for empty values and
   * formatting the rest by cell type.
   */
  public String getStringAt(int row, int col)
  {
    synchronized (this.lock)
    {
      this.workbook.selectRange(row, col, 1, 1);

      String result = this.workbook.getValue();

      if (NameUtils.isEmpty(result))
      {
        result = "";
      }
      else {
        ExcelConnector.DataType type = getCellType(this.workbook);
        result = formatValue(result, type, this.date1904);
      }

      return result;
    }
  }

  public RangeBounds resolveRange(RangeBounds targetRangeObject)
    throws EncodingException
  {
    RangeBounds result = null;

    // A default range returns the sheet's target. Otherwise the given object is filled in place
    // and returned, so the caller's object changes.
    if (targetRangeObject.isDefault()) {
      result = this.target;
    }
    else {
      result = targetRangeObject;

      // Negative start values fall back to the target's start.
      if (targetRangeObject.startRow < 0) {
        targetRangeObject.startRow = this.target.startRow;
      }
      if (targetRangeObject.startCol < 0) {
        targetRangeObject.startCol = this.target.startCol;
      }
      // open bounds are extended to the furthest used cell
      if (targetRangeObject.endRow < 0) {
        // The end row becomes the largest last-used row over the columns from startCol to endCol,
        // or to the target's end column when endCol is also open. For example, columns 2-4 with
        // last rows 5, 9 and 7 give endRow 9.
        targetRangeObject.endRow = targetRangeObject.startRow;
        int lastCol = targetRangeObject.endCol < 0 ? this.target.endCol : targetRangeObject.endCol;
        for (int i = targetRangeObject.startCol; i <= lastCol; i++) {
          int colEd = this.workbook.getLastRow(i);
          if (colEd > targetRangeObject.endRow) {
            targetRangeObject.endRow = colEd;
          }
        }
      }
      // This runs after the end row is settled because it scans those rows for their largest
      // last-used column, so the two blocks must stay in this order.
      if (targetRangeObject.endCol < 0) {
        targetRangeObject.endCol = targetRangeObject.startCol;
        for (int i = targetRangeObject.startRow; i <= targetRangeObject.endRow; i++) {
          int rowEd = this.workbook.getLastColumn(i);
          if (rowEd > targetRangeObject.endCol) {
            targetRangeObject.endCol = rowEd;
          }
        }
      }
    }
    return result;
  }

  @Override
  public ExcelConnector.DataType getColumnType(int columnIndex)
  {
    ExcelConnector.DataType result = null;

    synchronized (this.lock) {
      // Selects the cell the same way getFieldValue does and returns its type without reading the
      // value.
      if ((this.headerLocation != ExcelConnector.HeaderLocation.None) && (this.headerLocation != ExcelConnector.HeaderLocation.Top)) {
        this.workbook.selectRange(columnIndex + this.range.startRow, this.cursor, 1, 1);
      }
      else {
        this.workbook.selectRange(this.cursor, this.range.startCol + columnIndex, 1, 1);
      }

      result = getCellType(this.workbook);
    }
    return result;
  }

  @Override
  public void skipTo(int row)
  {
    synchronized (this.lock) {
      // A value of -1 lets updateCursor reposition the cursor; any other value becomes the cursor
      // directly.
      if (row == -1)
        updateCursor();
      else
        this.cursor = row;
    }
  }

  @Override
  public boolean nextRecord(boolean hasHeader)
  {
    synchronized (this.lock) {
      // Moves the cursor forward. It stops as soon as it passes lastRecord, and stops repeating
      // when isCellEmptyAtCursor is false or there is no header.
      do {
        this.cursor += 1;
        if (this.cursor > this.lastRecord) {
          return false;
        }
      }
      while ((hasHeader) && (isCellEmptyAtCursor()));

      // rowCount counts only the records returned, not the empty positions skipped over.
      this.rowCount += 1;

      return true;
    }
  }

  @Override
  public void reset()
  {
  }

  public boolean isCellEmptyAtCursor()
  {
    synchronized (this.lock) {
      if ((this.headerLocation == ExcelConnector.HeaderLocation.Top) || (this.headerLocation == ExcelConnector.HeaderLocation.None)) {
        this.workbook.selectRange(this.cursor, this.range.startCol, 1, 1);
        // Returns true when the cell is empty. Side header layouts always return
        // false.
        return this.workbook.isEmpty();
      }

      return false;
    }
  }
}
