/*
 * Reads the cells of one worksheet from its XML part and turns parser callbacks into a pull
 * interface. The constructor resolves the part path through the workbook index and relationships
 * and opens it. advance then drives the parser until a closing cell element has buffered at least
 * one record, and returns buffered records one per call. The element callbacks track row, column,
 * type and style, collect text inside v and t but not phonetic rPh text, and record column styles
 * that getCellType and classifyColumnType use to tell dates from numbers.
 */
package TorteBex;

import java.util.Vector;

class SheetCellReader extends SheetReaderBase {
  // Number of columns in a worksheet (A to XFD).
  private static final int MAX_COLUMNS = 16384;

  private int rowIndex = -1;

  private int colIndex = -1;

  /**
   * Records buffered by endElement since the last refill, handed out in order by advance; cellPos
   * indexes the current one and starts at -1 so the first advance looks at index 0.
   */
  private Vector cells = new Vector();

  private SheetCellReader.CellRecord currentCell = null;

  private int cellPos = -1;

  private String cellType;

  private String cellStyle;

  private String dimensionRef;

  /**
   * Style id per zero-based column, filled from col elements and used when a cell has no s
   * attribute.
   */
  private Vector columnStyles;

  /**
   * Set to 1 inside rPh so t text there is not collected, and reset when rPh or the cell closes.
   */
  private int richTextDepth = 0;

  public SheetCellReader(ParseContext context, Object source, String sheetName, WorkbookIndex workbookIndex, WorkbookRelationships relationships) {
    super(context, source);
    String sheetPath = resolveSheetPath(sheetName, workbookIndex, relationships);
    this.parser.open(sheetPath);
    this.columnStyles = new Vector();
  }

  public boolean advance() {
    this.cellPos++;
    if (this.cellPos < this.cells.size()) {
      this.currentCell = ((SheetCellReader.CellRecord)this.cells.elementAt(this.cellPos));
      return true;
    }
    // The buffer is used up, so start a fresh one and step the parser until a cell record appears
    // or input ends; cellPos 0 then points at the first new record.
    this.cells = new Vector();
    this.cellPos = 0;
    while (this.parser.next() && this.cells.size() <= 0)
      ;
    
    if (this.cells.size() > 0) {
      this.currentCell = ((SheetCellReader.CellRecord)this.cells.elementAt(this.cellPos));
      return true;
    }
    // No more cells: clearing currentCell makes every cell getter throw until a later advance
    // succeeds.
    this.currentCell = null;
    return false;
  }

  public int getColumnIndex() {
    ensureCurrentCell();
    return this.currentCell.colIndex;
  }

  public int getRowIndex() {
    ensureCurrentCell();
    return this.currentCell.rowIndex;
  }

  public String getCellType(StyleNumberFormats styleTable) {
    ensureCurrentCell();
    // Only numeric cells can become "date": the cell's own s style wins, otherwise its column's
    // style is used. For example, no t attribute plus a date format gives "date". Other types
    // return as stored.
    if ("n".equals(this.currentCell.type)) {
      String numFmt = null;
      if (!StringUtils.isBlank(this.currentCell.style)) {
        numFmt = styleTable.getNumberFormat(StringUtils.parseIndex(this.currentCell.style));
      }
      else if (this.currentCell.colIndex < this.columnStyles.size()) {
        Object objIdx = this.columnStyles.get(this.currentCell.colIndex);
        if (objIdx != null) {
          numFmt = styleTable.getNumberFormat(((Integer)objIdx).intValue());
        }
      }
      if (!StringUtils.isBlank(numFmt) && isDateText(numFmt)) {
        return "date";
      }
    }
    return this.currentCell.type;
  }

  public String getStringValue(SharedStringSource textTable) {
    ensureCurrentCell();
    if ("s".equals(this.currentCell.type) && !StringUtils.isBlank(this.currentCell.value)) {
      // Shared-string cells hold an index, which is parsed and looked up in textTable; other cells
      // return their stored text.
      return textTable.getString(StringUtils.parseIndex(this.currentCell.value));
    }
    return this.currentCell.value;
  }

  @Override
  public void startElement(String uri, String localName, String name, boolean hasAttributes) {
    if (localName.equals("row")) {
      // Stored as one less than parseRow's result and used by every cell until the next row
      // element.
      this.rowIndex = StringUtils.parseRow(this.attributes.getAttribute("r")) - 1;
    }
    else if (localName.equals("c")) {
      // A new cell drops text left from the last one, and a missing t attribute means numeric "n".
      this.textBuffer.setLength(0);
      this.colIndex = ExcelFormatUtils.columnLettersToIndex(this.attributes.getAttribute("r"));
      this.cellType = this.attributes.getAttribute("t");
      if (StringUtils.isBlank(this.cellType)) {
        this.cellType = "n";
      }
      this.cellStyle = this.attributes.getAttribute("s");
    }
    else if (localName.equals("v")) {
      this.collecting = true;
    }
    else if (localName.equals("dimension")) {
      this.dimensionRef = this.attributes.getAttribute("ref");
    }
    else if (localName.equals("col")) {
      String styleRef = this.attributes.getAttribute("style");
      // min and max are one-based and inclusive, with max capped at 16384; for example, min=2,
      // max=4, style=7 sets indices 1 to 3 to 7.
      int maxCol = Math.min(Integer.parseInt(this.attributes.getAttribute("max")), MAX_COLUMNS);
      int minCol = Integer.parseInt(this.attributes.getAttribute("min"));
      if (!styleRef.equals("")) {
        int styleId = Integer.parseInt(styleRef);
        for (int idx = minCol - 1; idx < maxCol; idx++) {
          ExcelFormatUtils.ensureVectorSize(this.columnStyles, idx);
          this.columnStyles.setElementAt(styleId, idx);
        }
      }
    }
    else if (localName.equals("rPh")) {
      this.richTextDepth = 1;
    }
    else if (localName.equals("t")) {
      if (this.richTextDepth != 1) {
        this.collecting = true;
      }
    }
    else if (localName.equals("extLst")) {
      this.collecting = true;
    }
  }

  @Override
  public void endElement(String uri, String localName, String name, boolean hasAttributes) {
    if (localName.equals("v") || localName.equals("t") || localName.equals("extLst")) {
      this.collecting = false;
    }
    else if (localName.equals("rPh")) {
      this.richTextDepth = 0;
    }
    else if (localName.equals("c")) {
      // Only cells that gathered text become records, so empty cells are never returned by
      // advance.
      if (this.textBuffer.length() > 0) {
        SheetCellReader.CellRecord cellEntry = new SheetCellReader.CellRecord();
        cellEntry.rowIndex = this.rowIndex;
        cellEntry.colIndex = this.colIndex;
        cellEntry.value = ExcelFormatUtils.unescapeXml(this.textBuffer.toString());
        cellEntry.type = this.cellType;
        cellEntry.style = this.cellStyle;
        this.cells.add(cellEntry);
      }
      this.richTextDepth = 0;
      this.cellStyle = null;
      this.cellType = null;
    }
  }

  public String getDimensionRef() {
    // Runs the parser until a dimension element is seen, or returns null at end of input; any
    // cells passed on the way stay buffered for advance.
    while (this.dimensionRef == null && this.parser.next())
      ;
    return this.dimensionRef;
  }

  /**
   * Returns null when the column has no style or a General one, letting the caller fall back to the cell values.
   */
  public String classifyColumnType(int colIndex, StyleNumberFormats styleTable) {
    if (colIndex < this.columnStyles.size()) {
      Object styleRef = this.columnStyles.get(colIndex);
      if (styleRef != null) {
        String numFmt = styleTable.getNumberFormat(((Integer)styleRef).intValue());
        // General, blank or spelled out, carries no type: the cells decide. "@" (text) means string.
        if (StringUtils.isBlank(numFmt) || numFmt.equalsIgnoreCase("General")) {
          return null;
        }
        if (numFmt.equals("@")) {
          return "s";
        }
        // Any other explicit format maps to "date" if isDateText accepts it, and to "n" otherwise.
        if (isDateText(numFmt)) {
          return "date";
        }
        return "n";
      }
    }
    return null;
  }

  private void ensureCurrentCell() {
    // Thrown with code 551 before the first advance or after advance has returned false.
    if (this.currentCell == null) {
      throw new SpreadsheetException(551, "CurrentCell is null, please read first");
    }
  }

  private boolean isDateText(String format) {
    if (StringUtils.isBlank(format)) {
      return false;
    }
    // "Date&Time" formats are dates, "Unknown" ones are dates only if parseDateToSerial accepts
    // the format text, and any other class is not.
    String formatType = StyleSheet.getFormatType(format);
    if (formatType.equals("Date&Time")) {
      return true;
    }
    if (formatType.equals("Unknown")) {
      return ExcelFormatUtils.parseDateToSerial(format, new double[] { 0.0D }, false);
    }
    return false;
  }

  private String resolveSheetPath(String sheetName, WorkbookIndex workbookIndex, WorkbookRelationships relationships) {
    // An unknown sheet name fails here with code 553, before the parser opens anything.
    String relId = workbookIndex.findSheetId(sheetName);
    if (StringUtils.isBlank(relId)) {
      throw new SpreadsheetException(553, "The sheetId could not be found in workbook: " + sheetName + ".");
    }
    return relationships.resolvePath(relId);
  }

  class CellRecord {
    public int rowIndex;

    public int colIndex;

    public String value;

    public String type;

    public String style;
  }
}
