/*
 * Stores a sheet's cell data in seven SheetBlocks: text, numeric, formula, lock, style, link and
 * loaded flag. It also keeps a separate Vector of per-row text, the title, updated and id strings,
 * a dirty flag and a current-cell address. Writing a value through setTextCell, setNumericCell or
 * setFormulaCell also sets or clears that cell's lock, and may mark the grid dirty. Bounds come
 * from the text block alone, so the grid must be grown with addRows/addColumns or
 * setRowCount/setColumnCount before cells are read or written.
 */
package TorteBex;

import java.util.Vector;

/**
 * A grid of cells that represent the data behind a Spreadsheet file.
 *
 */
class CellGrid {

  private String title = "";
  private String updated = "";

  /**
   * Every block is indexed by (row, col), and the resize methods change all seven together, so one
   * pair addresses the same cell in each block.
   */
  private SheetBlock textCells = new SheetBlock();
  private SheetBlock numericCells = new SheetBlock();
  private SheetBlock formulaCells = new SheetBlock();
  private SheetBlock lockedCells = new SheetBlock();

  private String id = "";

  private SheetBlock styleCells = new SheetBlock();
  private SheetBlock loadedCells = new SheetBlock();
  private SheetBlock linkCells = new SheetBlock();

  /**
   * Becomes true when a value setter is called with saveStyle false, or through setDirty; nothing
   * in this class resets it.
   */
  private boolean dirty = false;

  /**
   * Holds per-row strings whose length is set only by setRowSize, independent of the blocks' row
   * counts; entries stay null until setRowText fills them.
   */
  private Vector rows = new Vector();
  /**
   * Starts at "A1"; row and column are read back from this same address object.
   */
  private CellAddress currentCell = new CellAddress("A1");

  /**
   * The current cell, its row and its column all come from the same CellAddress, so setting the
   * current cell also changes the row and column.
   */
  public void setCurrentCell(String name) {
    this.currentCell.setText(name);
  }

  public String getCurrentCell() {
    return this.currentCell.getText();
  }

  public int getCurrentRow() {
    return this.currentCell.getRow();
  }

  public int getCurrentColumn() {
    return this.currentCell.getColumn();
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * The row and column limits come from the text block only, and checkCell relies on them.
   */
  public int getRowLimit() {
    return this.textCells.getRowCount();
  }

  public boolean isDirty() {
    return this.dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public int getRowSize() {
    return rows.size();
  }

  /**
   * Vector.setSize pads with null entries when growing and discards entries at or past size when
   * shrinking.
   */
  public void setRowSize(int size) {
    rows.setSize(size);
  }

  public void setRowText(int row, String text) {
    // row must be below getRowSize(), or Vector throws ArrayIndexOutOfBoundsException; call
    // setRowSize first.
    rows.setElementAt(text, row);
  }

  public String getRowText(int row) {

    // Returns "" instead of null both for a row past the end and for an entry never set, so
    // callers need no null check.
    if(row >= rows.size()) {
      return "";
    }

    String cell = (String)rows.get(row);
    if(cell == null)
      return "";

    return cell;
  }

  /**
   * Sets every block's row count to row, so rows at or past that index are dropped.
   */
  public void setRowCount(int row) {
    this.textCells.setRowCount(row);
    this.numericCells.setRowCount(row);
    this.formulaCells.setRowCount(row);
    this.lockedCells.setRowCount(row);
    this.linkCells.setRowCount(row);
    this.styleCells.setRowCount(row);
    this.loadedCells.setRowCount(row);
  }

  public int getColumnLimit() {
    return this.textCells.getColumnCount();
  }

  /**
   * Mirrors setRowCount for columns, so all seven blocks keep the same width.
   */
  public void setColumnCount(int index) {
    this.textCells.setColumnCount(index);
    this.numericCells.setColumnCount(index);
    this.formulaCells.setColumnCount(index);
    this.lockedCells.setColumnCount(index);
    this.linkCells.setColumnCount(index);
    this.styleCells.setColumnCount(index);
    this.loadedCells.setColumnCount(index);
  }

  /**
   * Removes rowCount rows starting at row, trims each block by rowCount, and then clears the rows
   * from newRow on in the loaded, numeric and text blocks.
   */
  public void deleteRows(int row, int rowCount, int newRow) {
    // Example: with 10 rows read back after removal, deleteRows(2, 3, 5) lowers each count to 7,
    // then clears rows 5 and 6 in three blocks.
    this.numericCells.removeRows(row,rowCount);
    this.textCells.removeRows(row,rowCount);
    this.formulaCells.removeRows(row,rowCount);
    this.lockedCells.removeRows(row,rowCount);

    this.styleCells.removeRows(row,rowCount);
    this.linkCells.removeRows(row,rowCount);
    this.loadedCells.removeRows(row,rowCount);

    this.numericCells.setRowCount(this.numericCells.getRowCount()-rowCount);
    this.textCells.setRowCount(this.textCells.getRowCount()-rowCount);
    this.formulaCells.setRowCount(this.formulaCells.getRowCount()-rowCount);
    this.lockedCells.setRowCount(this.lockedCells.getRowCount()-rowCount);

    this.styleCells.setRowCount(this.styleCells.getRowCount()-rowCount);
    this.linkCells.setRowCount(this.linkCells.getRowCount()-rowCount);
    this.loadedCells.setRowCount(this.loadedCells.getRowCount()-rowCount);

    // Only the loaded, numeric and text blocks are cleared from newRow to their last row; the
    // formula, lock, style and link blocks keep their contents.
    this.loadedCells.fillRange(newRow, 0, loadedCells.getRowCount() - newRow, loadedCells.getColumnCount(), null);
    this.numericCells.fillRange(newRow, 0, numericCells.getRowCount() - newRow, numericCells.getColumnCount(), null);
    this.textCells.fillRange(newRow, 0, textCells.getRowCount() - newRow, textCells.getColumnCount(), null);
  }

  public void setLoaded(int row, int col, boolean flag) {

    this.checkCell(row, col);

    // A set flag is stored as Boolean true and a cleared one as null, so isLoaded only tests for
    // non-null.
    if(flag)
      this.loadedCells.setValue(row, col, Boolean.valueOf(true));
    else
      this.loadedCells.setValue(row, col, null);
  }

  public boolean isLoaded(int row, int col) {

    this.checkCell(row, col);

    if(this.loadedCells.getValue(row, col) == null)
      return false;

    return true;
  }

  public String getTextValue(int row, int col) {

    this.checkCell(row, col);

    return (String)this.textCells.getValue(row, col);
  }

  public String getNumericValue(int row, int col) {

    this.checkCell(row, col);

    return (String)this.numericCells.getValue(row, col);
  }

  public String getFormulaValue(int row, int col) {

    this.checkCell(row, col);

    return (String)this.formulaCells.getValue(row, col);
  }

  public void setTextCell(int row, int col, String text, boolean saveStyle) {

    // checkCell throws CellException before anything is stored when the cell lies outside the text
    // block's limits.
    this.checkCell(row, col);

    this.textCells.setValue(row, col, text);

    // saveStyle true clears the cell's lock and leaves the dirty flag alone; false locks the cell
    // and marks the grid dirty. The numeric and formula setters below follow the same rule.
    if(saveStyle)
      this.setLock(row, col, false);
    else {
      this.setLock(row, col, true);
      this.setDirty(true);
    }
  }

  public void setNumericCell(int row, int col, String num, boolean saveStyle) {

    this.checkCell(row, col);

    this.numericCells.setValue(row, col, num);

    if(saveStyle)
      this.setLock(row, col, false);
    else {
      this.setLock(row, col, true);
      this.setDirty(true);
    }
  }

  public void setFormulaCell(int row, int col, String text, boolean saveStyle) {

    this.checkCell(row, col);

    this.formulaCells.setValue(row, col, text);

    if(saveStyle)
      this.setLock(row, col, false);
    else {
      this.setLock(row, col, true);
      this.setDirty(true);
    }
  }

  public void setStyle(int row, int col, String style) {

    this.checkCell(row, col);

    this.styleCells.setValue(row, col, style);
  }

  public boolean hasLock(int row, int col) {

    // Unlike most accessors here, hasLock and setLock skip checkCell, so any bounds check is left
    // to SheetBlock.
    if(this.lockedCells.getValue(row, col) == null)
      return false;

    return true;
  }

  public void setLock(int row, int col, boolean flag) {

    if(flag)
      this.lockedCells.setValue(row, col, Boolean.valueOf(true));
    else
      this.lockedCells.setValue(row, col, null);
  }

  public void setLink(int row, int col, String link) {

    this.checkCell(row, col);

    this.linkCells.setValue(row, col, link);
  }

  public String getLink(int row, int col) {

    this.checkCell(row, col);

    String cell = (String)this.linkCells.getValue(row, col);

    // A null link and an empty link both come back as "".
    if(cell == null || cell.length() <= 0)
      return "";

    return cell;
  }

  /**
   * Only upper limits are tested: in a 5-row, 3-column grid, (5, 0) and (0, 3) throw CellException
   * with code 918, while (4, 2) passes.
   */
  private void checkCell(int row, int col) {

    if(row >= this.getRowLimit() || col >= this.getColumnLimit()) {
      throw new CellException(918, "Invalid cell value.");
    }

  }

  public void addRows(int count) {
    // Every block grows by the same count, so they stay aligned; for example, addRows(2) on 10
    // rows gives 12 in all seven.
    growRows(numericCells, count);
    growRows(textCells, count);
    growRows(formulaCells, count);
    growRows(lockedCells, count);
    growRows(styleCells, count);
    growRows(linkCells, count);
    growRows(loadedCells, count);
  }

  public void addColumns(int count) {
    growColumns(numericCells, count);
    growColumns(textCells, count);
    growColumns(formulaCells, count);
    growColumns(lockedCells, count);
    growColumns(styleCells, count);
    growColumns(linkCells, count);
    growColumns(loadedCells, count);
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getUpdated() {
    return this.updated;
  }

  public void setUpdated(String updated) {
    this.updated = updated;
  }

  private static void growRows(SheetBlock block, int count) {
    // Adds count rows, so 10 rows with count 2 become 12.
    int newLength = block.getRowCount() + count;
    block.setRowCount(newLength);
  }

  private static void growColumns(SheetBlock block, int count) {
    // Adds count columns, so 5 columns with count 1 become 6.
    int newLength = block.getColumnCount() + count;
    block.setColumnCount(newLength);
  }

}
