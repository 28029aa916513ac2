/*
 * Holds one worksheet's cells as four sparse stores keyed by row and column: raw text values, cell
 * formats, borders and a per-cell value-type code. Alongside them sit a Layout of per-row and
 * per-column sizes, formats, borders and type codes, the merged ranges, a single-cell frozen-pane
 * selection and the comments. Edits such as setText, setStyle, insert, delete, merge and copyRange
 * keep these stores and the merged anchors in step; formats and borders resolve from the cell,
 * then the row, then the column. The inner SheetXml turns a loaded sheet part into these stores
 * through element events, and later writes the sheet XML by walking the value-type store, which is
 * why many edits call ensureCellStyle. writeRelationships must run before writeSheetXml so the
 * printer settings and legacy drawing ids are filled in.
 */
package TorteBex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writer-side worksheet model: cells, merged ranges, comments, and layout.
 * It also generates the worksheet XML used by write operations.
 */
public class Worksheet
{
    private String         name        = "";
    /**
     * Index under which this sheet's cells are addressed in the formula engine the workbook
     * shares.
     */
    private int            sheetIndex  = 0;
    private boolean        visible     = true;
    private Workbook workbook    = null;
    /**
     * Raw cell text keyed by row and column. Numbers and dates are kept as their string form,
     * booleans as "0" or "1", and shared strings as their text, not their table index.
     */
    private SheetBlock     cellValues;
    /**
     * Per-cell CellFormat entries. A missing entry means the row format, then the column format,
     * then the workbook default applies (see resolveCellFormat).
     */
    private SheetBlock     cellFormats;
    /**
     * Per-cell BorderFormat entries, resolved with the same cell, row, column fallback by
     * resolveBorderStyle.
     */
    private SheetBlock     cellBorders;
    /**
     * Per-cell value-type code as an Integer: 0 is text written through the shared string table, 1
     * number or date, 2 boolean, 5 text written inline. buildSheetData walks this store, so a cell
     * with no entry here is never written.
     */
    private SheetBlock     valueTypes;
    /**
     * Per-row and per-column sizes, formats, borders and type codes, used as fallbacks for cells
     * without their own entries.
     */
    private Layout        layout;
    /**
     * Merged anchors; insert and delete edit these anchors in place rather than replacing them.
     */
    private MergedRangeList  mergedRanges;
    private SheetXml     sheetXml;
    /**
     * Single-cell anchor written as the frozen pane split; Anchor.EMPTY means there is no pane.
     */
    private Anchor              selection               = Anchor.EMPTY;
    /**
     * Default column width in characters, used whenever a column's layout width is -1 (unset).
     */
    private double         defaultColumnWidth      = 8.43;
    /**
     * Default row height in points, used whenever a row's layout height is -1 (unset).
     */
    private double         defaultRowHeight        = 15;
    /**
     * Formula engine taken from the workbook; every call passes sheetIndex to address this sheet's
     * cells.
     */
    private SheetEngine  formulas;
    private boolean        gridLinesShown          = true;
    /**
     * Set only by setWriteOptions; nothing shown here clears it.
     */
    private boolean        dirty                   = false;
    private String         backgroundRelId;
    /**
     * Links read from the sheet's relationships part. loadRelatedParts reads the comments, VML and
     * printer targets from it, and writeRelationships re-emits the other links with their ids.
     */
    private RelationshipsPart     relationships               = null;

    // Variables to support comments.
    private CommentsPart   comments           = null;
    /**
     * VML drawing part that loadRelatedParts fills and writeRelationships serialises next to the
     * comments part.
     */
    private VmlCommentParser vmlDrawing        = null;
    /**
     * Id given to the VML drawing link by writeRelationships; stays null until that runs with at
     * least one comment.
     */
    private String         legacyDrawingRelId      = null;
    /**
     * Raw printer settings bytes; written as their own part only when non-empty.
     */
    private PrinterSettingsPart printerSettings        = null;

    /**
     * Creates all stores empty. The SheetXml constructor fetches the workbook's shared string
     * table, style sheet and preserve-elements setting here, so those are captured once for this
     * worksheet.
     */
    public Worksheet(Workbook wb, String nm, int shtIdx)
    {
        workbook      = wb;
        name           = nm;
        sheetIndex     = shtIdx;
        cellValues     = new SheetBlock();
        cellFormats    = new SheetBlock();
        cellBorders    = new SheetBlock();
        valueTypes     = new SheetBlock();
        layout         = new Layout();
        sheetXml       = new SheetXml(this);
        mergedRanges   = new MergedRangeList(this);
        // The engine is not created per sheet; formula edits here reach it through sheetIndex.
        formulas       = wb.getSheetEngine();
        relationships      = new RelationshipsPart();
        comments       = new CommentsPart(this);
        vmlDrawing     = new VmlCommentParser(this);
        printerSettings = new PrinterSettingsPart();
    }

    public Workbook getWorkbook() { return workbook; }
    public int      getRowCount() { return cellValues.getRowCount(); }
    public int      getColumnCount()    { return cellValues.getColumnCount(); }
    public String   getName()               { return name; }
    public String   getBackgroundRelId()    { return backgroundRelId; }
    public boolean  isVisible()             { return visible; }
    public boolean  isGridLinesShown()      { return gridLinesShown; }
    public int      getSheetIndex()         { return sheetIndex; }
    public int      getMergedRangeCount()      { return mergedRanges.size(); }
    public boolean  isDirty()               { return dirty; }
    public String   getLegacyDrawingRelId() { return legacyDrawingRelId; }
    /**
     * Built page setup element from the collected pageSetup attributes, followed by the raw
     * sheetPr XML; each part is empty when it was not loaded.
     */
    public String   getPageSetupXml()       { return sheetXml.buildPageSetup() + sheetXml.getPartXml("sheetPr"); }

    /**
     * Returns the stored anchor itself, so changes a caller makes to its fields change the merged
     * range. Indexes outside 0 to size-1 throw.
     */
    public Anchor getMergedRange(int index)
    {
        if ((index >= 0) && (index < mergedRanges.size()))
            return mergedRanges.get(index);
        else
            throw new SpreadsheetException(516, "Invalid MergedRange index.");
    }

    /**
     * Returns the value-type code, not a style-sheet index: the cell's own entry, else the row's
     * type object, else the column's, else 0. Example: an empty cell in a column given type 1 by
     * setStyleIndex returns 1.
     */
    public int getStyleIndex(int fromRow, int fromCol)
    {
        Object value = valueTypes.get(fromRow, fromCol);

        if (value == null)
            value = layout.getRowStyleObject(fromRow);
        if (value == null)
            value = layout.getColumnStyleObject(fromCol);

        if (value == null)
            return 0;
        else
            return (Integer)value;
    }

    /**
     * Only the top-left cell of the range is consulted.
     */
    public int getRangeStyleIndex(Anchor fromRange)
    {
        return getStyleIndex (fromRange.top, fromRange.left);
    }

    /**
     * True only for cell-level format or border entries at the top-left cell; row and column
     * layout styles are not counted.
     */
    public boolean hasStyle (Anchor fromRange)
    {
        boolean retVal = false;

        if ((cellFormats.get(fromRange.top, fromRange.left) != null) ||
            (cellBorders.get(fromRange.top, fromRange.left) != null))
            retVal = true;
        return retVal;
    }

    /**
     * A height of -1 means no height was set, so any other height, a row format or a row border
     * counts as row layout.
     */
    public boolean hasRowLayout (Anchor fromRange)
    {
        boolean retVal = false;

        if ((layout.getRowHeight(fromRange.top) != -1) ||
            (layout.getRowCellFormat (fromRange.top) != null) ||
            (layout.getRowBorder(fromRange.top) != null))
            retVal = true;

        return retVal;
    }

    /**
     * Same test as hasRowLayout, on the column of the range's left edge, with -1 meaning no width
     * was set.
     */
    public boolean hasColumnLayout (Anchor fromRange)
    {
        boolean retVal = false;

        if ((layout.getColumnWidth(fromRange.left) != -1) ||
            (layout.getColumnCellFormat (fromRange.left) != null) ||
            (layout.getColumnBorder(fromRange.left) != null))
            retVal = true;

        return retVal;
    }

    public RangeFormat getStyledCell (Anchor atAnchor)
    {
        CellFormat     cellFormat   = null;
        BorderFormat   borderStyle  = null;

        // Resolved through the cell, row, column and default fallbacks, so this is never the null
        // that a bare store lookup can give.
        cellFormat   = resolveCellFormat (atAnchor.top, atAnchor.left);
        // For a range this gathers each edge, reporting width 100 for an edge whose cells differ.
        borderStyle  = collectBorderStyle (atAnchor);

        // The format is copied, so edits through the returned RangeFormat's style do not reach the
        // stored format object.
        return new RangeFormat (new Style(cellFormat.copy(), borderStyle), this, atAnchor);
    }

    public String getDisplayText(Anchor atAnchor)
    {
        return getDisplayText(atAnchor.top, atAnchor.left);
    }

    /**
     * Formats the raw text according to the value-type code. For type 1 only the cell's own number
     * format is read, not a row or column format; the default "0" is handed to getFormatType like
     * any pattern. Type 2 maps "0" to "FALSE" and any other text to "TRUE". Other types return the
     * raw text, and an empty cell gives "".
     */
    public String getDisplayText(int row, int col)
    {
        int type = getStyleIndex(row, col);
        String retVal = getRawValue(row, col);

        if (type == 1)  // Number or Date.
        {
            String ns = "0";

            CellFormat cf = (CellFormat)cellFormats.get(row, col);
            if (cf != null)
                ns = cf.getNumberFormat();

            // Get the format name for the style.
            String formatName = StyleSheet.getFormatType(ns);

            // A pattern whose format type is "Unknown" leaves the raw text unchanged.
            if (!formatName.equals("Unknown"))
            {
                // Format the value by the format name.
                retVal = ExcelFormatUtils.formatValueForPattern
                    (formatName, ns, retVal, formulas.date1904);
            }
        }

        // Booleans are stored as "0" or "1" by setCellText and setCellType, so any other stored
        // text also shows as "TRUE".
        if (type == 2)
        {
            if (retVal.equals("0"))
                retVal = "FALSE";
            else
                retVal = "TRUE";
        }

        return retVal;
    }

    /**
     * Returns the StyleSheet format-type name of the cell's own number format. A cell with no own
     * format, or the pattern "0", gives "General" without asking the style sheet.
     */
    public String getFormatCode(Anchor atAnchor)
    {
        String ns = "General";
        CellFormat cf = (CellFormat)cellFormats.get
            (atAnchor.top, atAnchor.left);

        if (cf != null)
        {
            String code = cf.getNumberFormat();

            if (code.equals("0"))
                return ns;

            // Get the format name for the style.
            ns = StyleSheet.getFormatType(code);
        }

        return ns;
    }

    /**
     * The value store holds strings for every path shown here, so the cast succeeds; an empty cell
     * gives "".
     */
    public String getRawValue(int row, int col)
    {
        Object value = cellValues.get(row, col);

        return value == null ? "" : (String) value;
    }

    public Object getRawObject(int row, int col)
    {
        return cellValues.get(row, col);
    }

    /**
     * Unlike getRawValue, an empty cell gives "" only when gridLinesShown is true; otherwise the
     * null from the store is returned as is.
     */
    public String getStringValue(Anchor atAnchor)
    {
        String retVal = (String)cellValues.get(atAnchor.top, atAnchor.left);

        if (gridLinesShown)
        {
            if (retVal == null)
                retVal = "";
        }

        return retVal;
    }

    /**
     * Checks only that the value store holds each row of the range (hasRow); the columns of the
     * range are not inspected.
     */
    public boolean isRangeFilled(Anchor atAnchor)
    {
        // One past the last row of the range, so the loop covers top through bottom inclusive.
        int end = atAnchor.getRowCount() + atAnchor.top;

        for (int row=atAnchor.top; row<end; row++)
        {
            if (!cellValues.hasRow(row))
                return false;
        }

        return true;
    }

    /**
     * Converts each row's height in points to pixels as points * dpi / 72, truncated to int.
     * Returns the shared pixel height if every row in the span matches the first, else -1.
     * Example: 15 pt at 96 dpi gives 20 px; a span with rows of 15 pt and 20 pt gives -1. A
     * rowSpan of 1 or less checks only fromRow.
     */
    public int getRowSpanHeight (int fromRow, int rowSpan)
    {
        int     retVal       = 0;
        int           dpi          = 0;
        int           secondValue  = 0;

        // Get the pixel value for one inch.
        dpi = workbook.getDpi();

        // The first row sets the value every later row must match.
        retVal = (int)(getRowHeightPoints(fromRow) * dpi / 72);

        for (int n=fromRow + 1; n<fromRow + rowSpan; n++)
        {
            secondValue = (int)(getRowHeightPoints(n) * dpi / 72);

            if (secondValue != retVal)
            {
                retVal = -1;
                break;
            }
        }

        return retVal;
    }

    /**
     * Row height in points, using defaultRowHeight when the layout reports -1 (unset).
     */
    private double getRowHeightPoints(int row)
    {
        double value = layout.getRowHeight(row);
        // value + 1.0 == 0 is true exactly when the layout returned -1.0.
        if (value + 1.0 == 0)
            value = defaultRowHeight;

        return value;
    }

    /**
     * Converts each column's width in characters to pixels by multiplying by the workbook's
     * character width, truncated. Example: the default 8.43 characters at 7 px per character gives
     * 59 px. Returns -1 when the columns of the span differ.
     */
    public int getColumnSpanWidth (int fromCol, int colSpan)
    {
        int retVal = 0;
        int  dpi    = 0;
        int  secondValue = 0;

        // Get the pixel width of one character.
        dpi = workbook.getCharacterWidth();

        retVal = (int)(getColumnWidthChars(fromCol) * dpi);

        for (int i=fromCol + 1; i<fromCol + colSpan; i++)
        {
            secondValue = (int)(getColumnWidthChars(i) * dpi);

            if (secondValue != retVal)
            {
                retVal = -1;
                break;
            }
        }

        return retVal;
    }

    /**
     * Column width in characters, using defaultColumnWidth when the layout reports -1 (unset).
     */
    private double getColumnWidthChars(int col)
    {
        double retVal = layout.getColumnWidth(col);
        if(retVal + 1.0 == 0)
            retVal = defaultColumnWidth;

        return retVal;
    }

    public String getValueDimension()
    {
        return cellValues.getDimension();
    }

    /**
     * Starts from the extent of the value-type store, then widens only its left and right edges to
     * any column that has a layout entry. Example: types covering B2:D5 and a width set on column
     * index 7 widen the right edge to 7, while rows with only row layouts do not widen it.
     */
    public String getUsedRange()
    {
        Anchor retVal = new Anchor(0,0);

        // Get the range covered by the style values.
        Anchor.parse(valueTypes.getDimension(), retVal);

        // Loop through the column definitions.
        int[] rowNum = {0};
        // Despite its name, rowNum receives a column index here, because scan type 1 walks the
        // column layouts.
        Layout.ColumnInfo[] colInfo = {null};

        // The layout scan cursor is shared, so it must be reset before each walk.
        layout.setScanIndex (0);
        while (layout.nextEntry(rowNum, colInfo, 1))
        {
            if (rowNum[0] < retVal.left)
                retVal.left = rowNum[0];
            if (rowNum[0] > retVal.right)
                retVal.right = rowNum[0];
        }

        return retVal.toReference();
    }

    /**
     * The number of the last column in the given row that has a value in it.
     * If the row is undefined an index of 0 is returned.
     */
    public int getLastColumnInRow(int rowIndex)
    {
        int[]    row      =
        {
            0
        } , col =
        {
            0
        };
        int max    = 0;
        Object[] values =
        {
            null
        };

        // Scans only the given row; max starts at 0, so a row with a value only in column 0 also
        // returns 0.
        cellValues.beginScan(new Anchor(rowIndex, 0, rowIndex, Anchor.MAX_COLUMN));
        while (cellValues.next(row, col, values))
        {
            if (col[0] > max)
                max = col[0];
        }

        return max;
    }

    /**
     * The number of the last row in the given column that has a value in it.
     * If the column is undefined an index of 0 is returned.
     */
    public int getLastRowInColumn (int colIndex)
    {
        int[]    row      =
        {
            0
        } , col =
        {
            0
        };
        int max    = 0;
        Object[] values =
        {
            null
        };

        // Scans only the given column; max starts at 0, so a value only in row 0 gives the same 0
        // as an empty column.
        cellValues.beginScan(new Anchor(0, colIndex, Anchor.MAX_ROW, colIndex));
        while (cellValues.next(row, col, values))
        {
            if (row[0] > max)
                max = row[0];
        }

        return max;
    }

    public void setName (String value)               { name = value; }
    public void setBackgroundRelId(String value)     { backgroundRelId = value; }
    public void setVisible (boolean value)            { visible = value; }
    public void setGridLinesShown(boolean value)      { gridLinesShown = value; }

    /**
     * Accepts 0 through Anchor.MAX_ROW and trims every store plus the row layouts and row type
     * objects to that many rows; other values throw.
     */
    public void setRowCount(int value)
    {
        if ((value >= 0) && (value <= Anchor.MAX_ROW))
        {
            cellValues.setRowCount (value);
            cellFormats.setRowCount (value);
            // Drops row layout and row type entries at index value and beyond, matching the
            // trimmed cell stores.
            layout.truncateRows (value);
            valueTypes.setRowCount (value);
            cellBorders.setRowCount (value);
        }
        else
        {
            throw new SpreadsheetException(503, "Invalid row count. Valid values are 1-1048575.");
        }
    }

    /**
     * Same trimming as setRowCount along the column axis, for 0 through Anchor.MAX_COLUMN.
     */
    public void setColumnCount (int value)
    {
        if ((value >= 0) && (value <= Anchor.MAX_COLUMN))
        {
            cellValues.setColumnCount (value);
            cellFormats.setColumnCount (value);
            layout.truncateColumns (value);
            valueTypes.setColumnCount (value);
            cellBorders.setColumnCount (value);
        }
        else
        {
            throw new SpreadsheetException(504, "Invalid column count. Valid values are 1-16383.");
        }
    }

    /**
     * Writes text and notifies the formula engine of each changed cell. A single cell is set
     * directly. For a plain range (type 0), each merged range found in it gets the text at its
     * top-left cell, and every cell of each fill range is set. For whole columns (type 1) or rows
     * (type 2), fill ranges are found first and their contained ranges filled the same way.
     */
    public void setText(Anchor atAnchor, String withText)
    {
        Vector         ranges;
        Anchor      value;

        ranges = null;
        if(atAnchor.isSingleCell())
        {
            // Its a single cell, just do it.
            setCellText(atAnchor.top, atAnchor.left, withText);
            // Keeps the engine's copy of the cell value in step with the value store.
            formulas.setCellValue(sheetIndex, atAnchor.top, atAnchor.left,
                    withText);
        }
        else // Its a range.
        {
            // Type 0 is a plain block; types 1 and 2 span whole columns and whole rows.
            if (atAnchor.type == 0)
            {
                // Get the top left merged range.
                ranges = mergedRanges.getMergedRangesIn
                    (atAnchor);

                // Merged ranges get the text only at their top-left cell, the one a merged range
                // shows.
                for(int i=0; i<ranges.size(); i++)
                {
                    value = (Anchor)ranges.get(i);

                    setCellText(value.top,
                            value.left, withText);
                    formulas.setCellValue(sheetIndex, value.top, value.left, withText);
                }

                // Get the contained merged ranges.
                ranges = mergedRanges.getFillRanges(atAnchor);

                // Every cell of each fill range gets the text, bounds inclusive.
                for(int i=0; i<ranges.size(); i++)
                {
                    value = (Anchor)ranges.get(i);

                    for (int row=value.top; row<=value.bottom; row++)
                    {
                        for (int col=value.left; col<=value.right; col++)
                        {
                            setCellText(row, col, withText);
                            formulas.setCellValue(sheetIndex, row, col, withText);
                        }
                    }
                }

                return;
            }
            else // Its a row or column with all containing merged cells.
            {
                // Stays empty for any other anchor type, so only the merged top-left cells below
                // are set.
                Vector fillRanges = new Vector();

                // Get the intersecting merged ranges.
                if (atAnchor.type == 1)
                    fillRanges = mergedRanges.getColumnFillRanges(atAnchor);
                if (atAnchor.type == 2)
                    fillRanges = mergedRanges.getRowFillRanges(atAnchor);

                // Get the top left merged range.
                ranges = mergedRanges.getMergedRangesIn
                    (atAnchor);

                for(int i=0; i<ranges.size(); i++)
                {
                    value = (Anchor)ranges.get(i);

                    setCellText(value.top,
                            value.left, withText);
                    formulas.setCellValue(sheetIndex, value.top, value.left, withText);
                }

                // Each intersecting range is narrowed again to its contained fill ranges before
                // its cells are written.
                for(int i=0; i<fillRanges.size(); i++)
                {
                    value = (Anchor)fillRanges.get(i);

                    // Get the contained merged ranges.
                    Vector containedRanges = mergedRanges.getFillRanges(value);

                    for(int j=0; j<containedRanges.size(); j++)
                    {
                        Anchor contained = (Anchor)containedRanges.get(j);

                        for (int row=contained.top; row<=contained.bottom; row++)
                        {
                            for (int col=contained.left; col<=contained.right; col++)
                            {
                                setCellText(row, col, withText);
                                formulas.setCellValue(sheetIndex, row, col, withText);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Stores text according to the cell's value type. A cell whose resolved number format is set,
     * not "0", and whose format type is neither General nor Text is first marked type 1. A cell
     * without a type then inherits the row's, then the column's type object, else 0, and that
     * value is saved on the cell. Type 1 parses through setParsedValue, type 2 stores "0" or "1",
     * anything else stores the text unchanged.
     */
    public void setCellText (int atRow, int atColumn, String withText)
    {
        // Uses the fully resolved format, so a number format set on the row, column or workbook
        // default also marks the cell numeric.
        String ns = resolveCellFormat(atRow, atColumn)
            .getNumberFormat();
        if (ns.length() > 0 && (!ns.equals("0")))
        {
            // Get the format name for the style.
            String formatName = StyleSheet.getFormatType(ns);
            if (!formatName.equals("General") &&
                !formatName.equals("Text"))
                valueTypes.set
                    (atRow, atColumn, Integer.valueOf(1));
        }

        // Read after the possible type-1 mark above, so that mark takes effect for this call.
        Object type   = valueTypes.get(atRow, atColumn);
        boolean setType = false;

        // Only a missing cell entry triggers inheritance; an explicit 0 on the cell is kept.
        if (type == null)
        {
            setType = true;
            type = layout.getRowStyleObject(atRow);
        }

        if (type == null)
            type = layout.getColumnStyleObject(atColumn);

        // Autoboxes to Integer 0, matching the Integer type codes stored elsewhere.
        if (type == null)
            type = 0;

        // Saving the inherited type makes later reads independent of the row and column layouts.
        if (setType)
            valueTypes.set(atRow, atColumn, type);

        int cellType = (Integer)type;

        if (cellType == 1)
        {
            setParsedValue (withText, atRow, atColumn);
        }
        else if (cellType == 2)
        {
            // Example: "0", "false" or "FALSE" store "0"; "yes", "1" or "" store "1".
            if (withText.equals("0") ||
                 withText.equalsIgnoreCase("false"))
                 cellValues.set(atRow, atColumn, "0");
            else
                 cellValues.set(atRow, atColumn, "1");
        }
        else
        {
            cellValues.set(atRow, atColumn, withText);
        }
    }

    /**
     * Sets the value-type code, which this class calls a style index. A plain range sets each cell
     * through setCellType, which also reconverts existing text. Whole columns or rows store the
     * code as the layout type object for later cells and overwrite the entries of the fill ranges
     * found for them.
     */
    public void setStyleIndex (Anchor atAnchor, int withStyleIndex)
    {
        Vector         ranges  = new Vector();

        // Bounds are inclusive, so a single-cell anchor sets exactly one cell.
        if (atAnchor.type == 0)
        {
            for (int row=atAnchor.top; row<=atAnchor.bottom; row++)
            {
                for (int col=atAnchor.left; col<=atAnchor.right; col++)
                {
                    setCellType(row, col, withStyleIndex);
                }
            }

            return;
        }

        // Fill ranges are found before the layout type object is changed.
        if (atAnchor.type == 1)
            ranges = mergedRanges.getColumnFillRanges(atAnchor);

        if (atAnchor.type == 2)
            ranges = mergedRanges.getRowFillRanges(atAnchor);

        // Set the entire column or row.
        if (atAnchor.type == 1)
            layout.setColumnStyleObject(atAnchor.left, atAnchor.getColumnCount(), Integer.valueOf(withStyleIndex));
        // Stored for atAnchor.getRowCount() rows starting at top, so cells created later in those
        // rows inherit the code through ensureCellStyle and getStyleIndex.
        if (atAnchor.type == 2)
            layout.setRowStyleObject(atAnchor.top, atAnchor.getRowCount(), Integer.valueOf(withStyleIndex));

        int[]           row      = {0};
        Object[]        values   = {null};

        // Traverse the described FillRectangles.
        for(int i=0; i<ranges.size(); i++)
        {
            Anchor range = (Anchor)ranges.get(i);

            // Column ranges also override cells in rows that carry their own row type object,
            // since those cells would otherwise keep the row's code.
            if (atAnchor.type == 1)
            {
                // Fill this range value with the style.
                fillStore (range, valueTypes, Integer.valueOf(withStyleIndex));

                // Also apply the style to the cells of the rows that have a row style object.
                layout.setScanIndex (range.top);

                // Scan type 2 walks the row type objects from range.top onward.
                while (layout.nextEntry (row, values, 2))
                {
                    // Rows come back in ascending order, so the first row past the range ends the
                    // walk.
                    if (row[0] > range.bottom)
                        break;

                    for (int col=range.left; col<=range.right; col++)
                        valueTypes.set
                            (row[0], col, Integer.valueOf(withStyleIndex));
                }
            }
            else if (atAnchor.type == 2)
            {
                // Fill this range value with the style.
                fillStore(range, valueTypes, Integer.valueOf(withStyleIndex));
            }
        }
    }

    /**
     * Stores the type code, then converts existing text to match it. Type 1 reparses through
     * setParsedValue, which can drop the cell back to type 0 when the text is neither a number nor
     * a date. Type 2 normalises to "0" or "1". Other codes leave the text untouched, and empty
     * cells only get the code.
     */
    public void setCellType (int atRow, int atColumn, int withStyleIndex)
    {
        // The code is stored before conversion so setParsedValue's fallback to 0 has the final
        // word.
        valueTypes.set
            (atRow, atColumn, Integer.valueOf(withStyleIndex));

        // If the types are Number or Boolean then
        // we need to parse the text to get the value.
        if (withStyleIndex == 1 || withStyleIndex == 2)
        {
            // An empty cell needs no conversion.
            String text = (String)cellValues.get(atRow, atColumn);

            if (text != null)
            {
                if (withStyleIndex == 1)    // Number or Date
                    setParsedValue(text, atRow, atColumn);

                if (withStyleIndex == 2)    // Boolean
                {
                    if (text.equals("0") || text.equalsIgnoreCase("false"))
                        cellValues.set(atRow, atColumn, "0");
                    else
                        cellValues.set(atRow, atColumn, "1");
                }
            }
        }
    }

    /**
     * Applies a Style's format and border to a cell, a block, whole columns or whole rows. Parts
     * whose flags are 0 count as unset and are stored as null. Single cells store the objects
     * directly; blocks fill copies and rework the borders edge by edge. Column and row anchors set
     * layout formats and borders, then update existing cell entries in the fill ranges so they
     * show the new style.
     */
    public void setStyle (Anchor atAnchor, Style withStyle)
    {
        CellFormat     cellFormat = withStyle.getCellFormat();
        BorderFormat   borderStyle = withStyle.getBorderFormat();

        // A format with no flags set is stored as null, so the cell falls back to its row, column
        // or default.
        if (cellFormat.flags == 0)
            cellFormat = null;

        if (borderStyle.flags == 0)
            borderStyle = null;

        // Type 0 is a cell block; types 1 and 2 are whole columns and whole rows.
        if (atAnchor.type == 0)
        {
            // The passed objects are stored without copying, so they stay shared with the caller's
            // Style.
            if (atAnchor.isSingleCell())
            {
                // Storing null here replaces the cell's own format with none.
                cellFormats.set
                    (atAnchor.top, atAnchor.left, cellFormat);
                cellBorders.set
                    (atAnchor.top, atAnchor.left, borderStyle);
                ensureCellStyle (atAnchor.top, atAnchor.left);

                return;
            }

            // If there is a format defined for the range then fill
            // the range cells with the format object.
            cellFormats.fill
                (atAnchor.top, atAnchor.left, atAnchor.getRowCount(),
                 atAnchor.getColumnCount(), cellFormat == null ? null : cellFormat.copy());

            // Border edges are applied with neighbour clearing and interior lines, not filled as
            // one object per cell.
            applyBorderStyle (atAnchor, borderStyle);

            // Add style elements for each of the fill rectangles.
            for (int row=atAnchor.top; row<=atAnchor.bottom; row++)
            {
                for (int col=atAnchor.left; col<=atAnchor.right; col++)
                    ensureCellStyle(row, col);
            }
        }
        else if (atAnchor.type == 1)
        {
            // Writes the format and edge-aware borders onto each column's layout.
            applyRangeFormat(atAnchor, cellFormat, borderStyle);

            // Determine the intersecting merged ranges.
            Vector ranges = mergedRanges.getColumnFillRanges(atAnchor);

            // Loop through each of the intersecting merged ranges.
            for(int i=0; i<ranges.size(); i++)
            {
                // Each fill range is brought to the new column style in two passes: formats first,
                // then borders.
                Anchor range = (Anchor)ranges.get(i);

                // Completely own all of the intersecting ranges.
                fillRangeFormat(range, cellFormat);

                // Apply the style to each found row.
                int[]         row       = {0};
                Layout.RowInfo[] rowInfo   = {null};

                // The shared layout cursor is reset to the range's first row before each scan.
                layout.setScanIndex(range.top);
                // Scan type 0 walks the row layouts; only rows with a format of their own need
                // overriding.
                while (layout.nextEntry(row, rowInfo, 0))
                {
                    // If there's no row format then skip it.
                    if (rowInfo[0].cellFormat == null)
                        continue;

                    // The null-format test comes first, so rows past the range without a format
                    // are skipped rather than ending the walk.
                    if (row[0] > range.bottom)
                        break;

                    // Fill the row values with the style.
                    for (int col=range.left; col<=range.right; col++)
                    {
                        // Cells in rows with a row format get the column format explicitly, so the
                        // column wins over the row for those cells.
                        cellFormats.set
                            (row[0], col, cellFormat == null ? null : cellFormat.copy());
                        ensureCellStyle(row[0], col);
                    }
                }

                // Merge the layout borders into the border styles in the range.
                fillRangeBorders(range, false);

                // Apply the style to each found row.
                layout.setScanIndex (range.top);
                // Second walk of the row layouts, this time for rows carrying a row border.
                while (layout.nextEntry(row, rowInfo, 0))
                {
                    // If there's no row border then skip it.
                    if (rowInfo[0].borderStyle == null)
                        continue;

                    if (row[0] > range.bottom)
                        break;

                    // Fill the row values with the style.
                    for (int col=range.left; col<=range.right; col++)
                    {
                        // Only cells without their own border are filled, so explicit cell borders
                        // survive.
                        if (cellBorders.get(row[0], col) == null)
                        {
                            // The row border provides the base; the column border's non-zero sides
                            // override it.
                            BorderFormat columnStyle = layout.getColumnBorder(col);

                            cellBorders.set
                                (row[0], col, overrideBorderStyles
                                    (rowInfo[0].borderStyle, columnStyle));
                        }
                    }
                }
            }
        }
        else if (atAnchor.type == 2)
        {
            // Row counterpart of applyRangeFormat: writes the format and edge-aware borders onto
            // each row's layout.
            applyRangeFormatByRow(atAnchor, cellFormat, borderStyle);

            // Determine the intersecting merged ranges.
            Vector ranges = mergedRanges.getRowFillRanges(atAnchor);

            // Loop through each of the intersecting merged ranges.
            for(int i=0; i<ranges.size(); i++)
            {
                // Each fill range gets the same two passes as the column case, over columns
                // instead of rows.
                Anchor range = (Anchor)ranges.get(i);

                // Completely own all of the intersecting ranges.
                fillRangeFormat(range, cellFormat);

                int[]            col     = {0};
                Layout.ColumnInfo[] colInfo = {null};

                // Apply the style to each found column.
                layout.setScanIndex(range.left);
                // Scan type 1 walks the column layouts from range.left onward.
                while (layout.nextEntry(col, colInfo, 1))
                {
                    // If there's no column format then skip it.
                    if (colInfo[0].cellFormat == null)
                        continue;

                    // Checked after the null-format skip, so columns past the range without a
                    // format do not end the walk.
                    if (col[0] > range.right)
                        break;

                    // Fill the column values with the style.
                    for (int row=range.top; row<=range.bottom; row++)
                    {
                        // Cells in columns with a column format get the row format explicitly, so
                        // the row wins over the column for those cells.
                        cellFormats.set
                            (row, col[0], cellFormat == null ? null : cellFormat.copy());
                        ensureCellStyle(row, col[0]);
                    }
                }

                // Merge the layout borders into the border styles in the range.
                fillRangeBorders(range, true);

                // Apply the style to each found column.
                layout.setScanIndex(range.left);
                // Second walk over the column layouts, for columns that carry a border.
                while (layout.nextEntry(col, colInfo, 1))
                {
                    // If there's no column border then skip it.
                    if (colInfo[0].borderStyle == null)
                        continue;

                    if (col[0] > range.right)
                        break;

                    // Fill the column values with the style.
                    for (int row=range.top; row<=range.bottom; row++)
                    {
                        // Cells with their own border keep it.
                        if (cellBorders.get(row, col[0]) == null)
                        {
                            // The column border provides the base; the row border's non-zero sides
                            // override it.
                            BorderFormat rowStyle = layout.getRowBorder(row);
                            cellBorders.set
                                (row, col[0], overrideBorderStyles
                                (colInfo[0].borderStyle, rowStyle));
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores height, custom flag and hidden flag for count rows starting at forRow.
     */
    public void setRowHeight (int forRow, int count, double height,
        boolean isCustomHeight, boolean isHidden)
    {
        // Existing row layouts are reused, so a row's format and border survive a height change.
        layout.setRowHeight (forRow, count, height, isCustomHeight, isHidden);

        // Add an empty object to the valueTypes store so the
        // styleObject will be added when written.
        for (int row=0; row<count; row++)
            ensureCellStyle (forRow + row, 0);
    }

    /**
     * Stores the style's format and border as the row layout; the entry at column 0 below makes
     * buildSheetData open a row element, which carries the row style, even when the row holds no
     * cells.
     */
    public void setRowStyle (int atRowIndex, Style withStyle)
    {
        layout.setRowStyle (atRowIndex, withStyle);

        // Add an empty object to the valueTypes store so the
        // styleObject will be added when written.
        ensureCellStyle
            (atRowIndex, 0);
    }

    /**
     * No cell entry is needed, because buildCols walks the column layouts directly.
     */
    public void setColumnWidth (int forColumn, int count, double width,
        boolean isCustomWidth, boolean isHidden)
    {
        layout.setColumnWidth (forColumn, count, width, isCustomWidth, isHidden);
    }

    /**
     * Column layout only; cells in the column fall back to it through resolveCellFormat and
     * resolveBorderStyle.
     */
    public void setColumnStyle (int atColumnIndex, Style withStyle)
    {
        layout.setColumnStyle (atColumnIndex, withStyle);
    }

    /**
     * Comments are keyed by row and column packed into one value by packIntPair.
     */
    public void setComment (int atRow, int atColumn, VmlCommentParser.VmlShape withShape)
    {
        comments.setComment
            (ExcelFormatUtils.packIntPair(atRow, atColumn), withShape);
    }

    /**
     * Stores the style's objects as they are, without copies and even when null, so the cell's own
     * entries are replaced outright.
     */
    public void setCellStyle(int atRow, int atColumn, Style withStyle)
    {
        cellFormats.set(atRow, atColumn, withStyle.getCellFormat());
        cellBorders.set(atRow, atColumn, withStyle.getBorderFormat());

        // Add a store entry for the cell.
        ensureCellStyle (atRow, atColumn);
    }

    /**
     * Reads only the cell's own entries, with no row or column fallback; returns null when neither
     * exists.
     */
    public Style getStyle (int atRow, int atColumn)
    {
        CellFormat           cellFormat  = null;
        BorderFormat      borderFormat = null;

        cellFormat  = (CellFormat)
            cellFormats.get(atRow, atColumn);
        borderFormat = (BorderFormat)
            cellBorders.get(atRow, atColumn);
        // A style with just one part keeps the other as null.
        if (cellFormat == null && borderFormat == null)
            return null;

        return new Style(cellFormat, borderFormat);
    }

    /**
     * Opens count empty slots along the column axis at index atRow in every store, the column
     * layouts and the comments. With copy-styles-on-insert and atRow > 0, the new slots take their
     * formats from slot atRow-1 and borders combined from both neighbours. Merged ranges are then
     * shifted or widened and the selection's column moved.
     */
    public void insertRows (int atRow, int count)
    {
        Object[]     values       = {null};
        int[]        row          = {0};
        int[]        column       = {0};

        // Insert the empty slots at the column index.
        cellValues.insertColumns (atRow, count);
        // Every store is shifted the same way so cells keep matching entries across all of them.
        cellFormats.insertColumns (atRow, count);
        layout.insertColumnSlots (atRow, count);
        valueTypes.insertColumns (atRow, count);
        cellBorders.insertColumns (atRow, count);
        comments.insertColumns(atRow, count);

        // If the workbook setting says to, match the style of
        // the previous or next column when inserting.
        if (atRow > 0 && workbook.isCopyStylesOnInsert())
        {
            // Apply the previous column format to the inserted columns.
            cellFormats.beginScan
                (new Anchor (0, atRow - 1, Anchor.MAX_ROW, atRow - 1));
            // Each non-null format in slot atRow-1 is copied into every new slot of its row.
            while (cellFormats.next (row, column, values))
            {
                CellFormat cf = (CellFormat)values[0];

                if (cf != null)
                {
                    // ensureCellStyle gives each filled cell a type entry so it is written.
                    for (int n=0; n<count; n++)
                    {
                        cellFormats.set
                            (row[0], atRow + n, cf.copy());

                        ensureCellStyle(row[0], atRow + n);
                    }
                }
            }

            // Combine the previous and next column cell borders.
            cellBorders.beginScan
                (new Anchor (0, atRow - 1, Anchor.MAX_ROW, atRow - 1));
            // Border entries in slot atRow-1 are paired with the entry just past the inserted
            // slots.
            while (cellBorders.next(row, column, values))
            {
                // Combine this cell style, which should be
                // the previous column style, with the style after the insert area.
                BorderFormat previousStyle = (BorderFormat)values[0];
                // atRow + count is where the original slot atRow now sits.
                BorderFormat nextStyle = (BorderFormat)
                    cellBorders.get(row[0], atRow + count);

                // Both neighbours must have a border entry, otherwise the new cells get none.
                if (previousStyle == null || nextStyle == null)
                    continue;

                // Only sides equal in both neighbours survive; the rest are cleared by
                // mergeBorderStyles.
                BorderFormat combinedStyle = mergeBorderStyles
                    (nextStyle, previousStyle);

                for (int n=0; n<count; n++)
                {
                    cellBorders.set
                        (row[0], atRow + n, combinedStyle.copy());
                    ensureCellStyle (row[0], atRow + n);
                }
            }

            // Combine the previous and next column layout borders.
            BorderFormat previousLayout = layout.getColumnBorder(atRow - 1);
            // Layout borders are combined the same way, from the neighbouring slots' layouts.
            BorderFormat nextLayout = layout.getColumnBorder(atRow + count);

            // Both neighbours need a layout border, otherwise the new slots get none.
            if (previousLayout != null && nextLayout != null)
            {
                BorderFormat combinedLayout = mergeBorderStyles
                    (previousLayout, nextLayout);

                for (int n=0; n<count; n++)
                {
                    layout.setColumnBorder
                        (atRow + n, combinedLayout.copy());
                }
            }

            // The layout format of slot atRow-1 is copied into each new slot.
            CellFormat format = layout.getColumnCellFormat(atRow - 1);
            if (format != null)
            {
                for (int n=0; n<count; n++)
                {
                    layout.setColumnCellFormat(atRow + n, format.copy());
                }
            }

            // Width, custom flag and hidden flag of slot atRow-1 are repeated for the inserted
            // slots.
            Layout.ColumnInfo lou = layout.getColumnLayout(atRow - 1);
            if (lou != null)
            {
                // One call covers all count new slots starting at atRow.
                layout.setColumnWidth
                    (atRow, count, lou.width,
                    lou.customWidth, lou.hidden);
            }
        }

        // Expand the size of any Merged Range containing the insert index.
        for (int i=0; i<mergedRanges.size(); i++)
        {
            // Anchors are edited in place. Example: columns 2..4 with count 2 at index 2 become
            // 4..6; at index 3 they become 2..6; at index 5 they stay put.
            Anchor mergedRange = mergedRanges.get(i);

            // An insert at or before the start shifts the whole range.
            if (atRow <= mergedRange.left)
            {
                mergedRange.left += count;
                mergedRange.right += count;
            }
            else if ((atRow > mergedRange.left) &&
                     (atRow <= mergedRange.right))
            {
                // An insert strictly inside the range widens it.
                mergedRange.right += count;
            }
        }

        // Move the selection if it is after the insert point.
        if (!Anchor.EMPTY.equals(selection) && selection.left > atRow)
        {
            // If the indexes will overflow just resize them to
            // last valid results.
            if (selection.left + count >= getColumnCount())
                selection.left = selection.right = getColumnCount() -1;
            else
                selection.left = selection.right = selection.left + count;
        }
    }

    /**
     * Row-axis counterpart of insertRows: opens count empty slots at index atColumn along the row
     * axis, copies formats and combined borders from slot atColumn-1 when copy-styles-on-insert is
     * on, then shifts or widens merged ranges and moves the selection's row.
     */
    public void insertColumns (int atColumn, int count)
    {
        Object[]     values       = {null};
        int[]        row          = {0};
        int[]        column       = {0};

        // Insert the empty slots at the row index.
        cellValues.insertRows (atColumn, count);
        // Every store shifts together so rows stay aligned across all of them.
        cellFormats.insertRows (atColumn, count);
        layout.insertRowSlots (atColumn, count);
        valueTypes.insertRows (atColumn, count);
        cellBorders.insertRows (atColumn, count);
        comments.insertRows(atColumn, count);

        // If the workbook setting says to, match the style of
        // the previous or next row when inserting.
        if (atColumn > 0 && workbook.isCopyStylesOnInsert())
        {
            // Apply the previous row format.
            cellFormats.beginScan
                (new Anchor (atColumn - 1, 0, atColumn - 1, Anchor.MAX_COLUMN));
            // Each non-null format in slot atColumn-1 is copied into every new slot of its column.
            while (cellFormats.next(row, column, values))
            {
                CellFormat cf = (CellFormat)values[0];
                if (cf != null)
                {
                    for (int n=0; n<count; n++)
                    {
                        cellFormats.set
                            (atColumn + n, column[0], cf.copy());

                        ensureCellStyle(atColumn + n, column[0]);
                    }
                }
            }

            // Combine the previous and next row cell borders.
            cellBorders.beginScan
                (new Anchor (atColumn - 1, 0, atColumn - 1, Anchor.MAX_COLUMN));
            // Border entries in slot atColumn-1 pair with the entry at atColumn + count, where the
            // original slot atColumn now sits.
            while (cellBorders.next(row, column, values))
            {
                // Combine this cell style, which should be
                // the previous row style, with the style below the insert area.
                BorderFormat previousStyle = (BorderFormat)values[0];
                // Row below the inserted block after the shift.
                BorderFormat nextStyle = (BorderFormat)
                    cellBorders.get(atColumn + count, column[0]);

                if (previousStyle == null || nextStyle == null)
                    continue;

                BorderFormat combinedStyle = mergeBorderStyles
                    (nextStyle, previousStyle);

                // Unlike insertRows, the same combined object is stored in every new cell rather
                // than a copy for each.
                for (int n=0; n<count; n++)
                {
                    cellBorders.set
                        (atColumn + n, column[0], combinedStyle);
                    ensureCellStyle (atColumn + n, column[0]);
                }
            }

            // Combine the previous and next row layout borders.
            BorderFormat previousLayout = layout.getRowBorder(atColumn - 1);
            // Layout borders of the neighbouring slots are combined the same way.
            BorderFormat nextLayout = layout.getRowBorder(atColumn + count);

            if (previousLayout != null && nextLayout != null)
            {
                BorderFormat combinedLayout = mergeBorderStyles
                    (previousLayout, nextLayout);

                for (int n=0; n<count; n++)
                {
                    layout.setRowBorder
                        (atColumn + n, combinedLayout.copy());
                }
            }

            CellFormat format = layout.getRowCellFormat(atColumn - 1);
            if (format != null)
            {
                for (int n=0; n<count; n++)
                {
                    layout.setRowCellFormat(atColumn + n, format.copy());
                }
            }

            // Height and flags of slot atColumn-1 are repeated for the inserted slots.
            Layout.RowInfo lou = layout.getRowLayout(atColumn - 1);
            if (lou != null)
            {
                layout.setRowHeight
                    (atColumn, count, lou.height,
                    lou.customHeight, lou.hidden);
            }
        }

        // Expand the size of any Merged Range containing the insert index.
        for (int i=0; i<mergedRanges.size(); i++)
        {
            // Example: rows 5..7 with count 3 at index 5 become 8..10; at index 6 they become
            // 5..10.
            Anchor mergedRange = mergedRanges.get(i);

            // An insert at or before the top shifts the whole range.
            if (atColumn <= mergedRange.top)
            {
                mergedRange.top += count;
                mergedRange.bottom += count;
            }
            else if (atColumn > mergedRange.top &&
                     atColumn <= mergedRange.bottom)
            {
                mergedRange.bottom += count;
            }
        }

        // Move the selection if it is after the insert point.
        if (!Anchor.EMPTY.equals(selection) && selection.top > atColumn)
        {
            // If the indexes will overflow just resize them to
            // last valid results.
            if (selection.top + count >= getRowCount())
                selection.top = selection.bottom = getRowCount() -1;
            else
                selection.top = selection.bottom = selection.top + count;
        }
    }

    /**
     * Removes count slots along the column axis at index atRow from every store, the column
     * layouts and the comments. Merged ranges fully inside the removed band are dropped; the rest
     * are shifted or shrunk. A selection column after the band moves back, and is clamped to 1
     * when the subtraction would reach 0 or below.
     */
    public void deleteRows (int atRow, int count)
    {
        // Remove the columns from the collections.
        cellValues.removeColumns (atRow, count);
        // All stores shrink together so indexes stay aligned.
        cellFormats.removeColumns (atRow, count);
        layout.removeColumnSlots (atRow, count);
        valueTypes.removeColumns (atRow, count);
        cellBorders.removeColumns (atRow, count);
        comments.removeColumns(atRow, count);

        // Remove each merged range that is contained in the removed area.
        Anchor deleteRect = new Anchor
            (0, atRow, getRowCount(), atRow + count - 1, 1);
        // n is stepped back after a removal so the element that moved into slot n is not skipped.
        for ( int n=0; n<mergedRanges.size(); n++ )
        {
            Anchor currentRange = mergedRanges.get(n);

            // The band spans every row of slots atRow through atRow+count-1.
            if (MergedRangeList.contains
                    (deleteRect, currentRange))
            {
                mergedRanges.remove(currentRange);
                n--;
                continue;
            }

            // Example with atRow 3, count 2 (band 3..4): a range 6..8 moves to 4..6.
            if (deleteRect.right < currentRange.left)
            {
                // If the removed area is before the current
                // range then shift the range back.
                currentRange.left -= count;
                currentRange.right -= count;
            }
            else if (deleteRect.right >= currentRange.left &&
                     deleteRect.right <= currentRange.right)
            {
                // If the removed area intersects any part of
                // the current range then shrink the range.
                currentRange.right -= count;

                // If the removed area starts before
                // the start of the merged range, then
                // shift the range back.
                currentRange.left = atRow < currentRange.left ? atRow
                    : currentRange.left;
            }
            else if (deleteRect.left >= currentRange.left &&
                     deleteRect.left <= currentRange.right)
            {
                // If the removed area intersects any part of
                // the current range then shrink the range.
                currentRange.right = deleteRect.right > currentRange.right
                    ? deleteRect.left - 1 : currentRange.right - count;
            }
        }

        // Move the selection if it is after the delete point.
        if (!Anchor.EMPTY.equals(selection) && selection.left > atRow)
        {
            // If the indexes will overflow just resize them to
            // last valid results.
            if (selection.left - count <= 0)
                selection.left = selection.right = selection.left == 0 ? 0 : 1;
            else
                selection.left = selection.right = selection.left - count;
        }
    }

    /**
     * Row-axis counterpart of deleteRows: removes count slots at index atColumn, drops merged
     * ranges inside the band, shifts or shrinks the others, and moves the selection's row back
     * with the same clamping.
     */
    public void deleteColumns (int atColumn, int count)
    {
        // Remove the rows from the collections.
        cellValues.removeRows (atColumn, count);
        cellFormats.removeRows (atColumn, count);
        layout.removeRowSlots (atColumn, count);
        valueTypes.removeRows (atColumn, count);
        cellBorders.removeRows (atColumn, count);
        comments.removeRows(atColumn, count);

        // Remove each merged range that is contained in the removed area.
        Anchor deleteRect = new Anchor
            (atColumn, 0, atColumn + count-1, getColumnCount(), 2);
        // n steps back after a removal so the next range is not skipped.
        for ( int n=0; n<mergedRanges.size(); n++ )
        {
            Anchor currentRange = mergedRanges.get(n);

            // The band spans every column of slots atColumn through atColumn+count-1.
            if (MergedRangeList.contains
                    (deleteRect, currentRange))
            {
                mergedRanges.remove(currentRange);
                n--;
                continue;
            }

            // Example with atColumn 3, count 2 (band 3..4): a range 4..8 overlaps the band's end
            // and becomes 3..6; a range 1..3 overlaps its start and becomes 1..2.
            if (deleteRect.bottom < currentRange.top)
            {
                // If the removed area is before the current
                // range then shift the range up.
                currentRange.top -= count;
                currentRange.bottom -= count;
            }
            else if (deleteRect.bottom >= currentRange.top &&
                     deleteRect.bottom <= currentRange.bottom)
            {
                // If the removed area intersects any part of
                // the current range then shrink the range.
                currentRange.bottom -= count;

                // If the removed area starts before
                // the top of the merged range, then
                // shift the range up.
                currentRange.top = atColumn < currentRange.top ? atColumn
                    : currentRange.top;
            }
            else if (deleteRect.top >= currentRange.top &&
                     deleteRect.top <= currentRange.bottom)
            {
                // If the removed area intersects any part of
                // the current range then shrink the range.
                currentRange.bottom = deleteRect.bottom > currentRange.bottom
                    ? deleteRect.top - 1 : currentRange.bottom - count;
            }
        }

        // Move the selection if it is after the delete point.
        if (!Anchor.EMPTY.equals(selection) && selection.top > atColumn)
        {
            // If the indexes will overflow just resize them to
            // last valid results.
            if (selection.top - count <= 0)
                selection.top = selection.bottom = selection.top == 0 ? 0 : 1;
            else
                selection.top = selection.bottom = selection.top - count;
        }
    }

    /**
     * Despite the name, widens each column of forRange. The measure starts at the column's current
     * pixel width, so columns only grow. Each non-empty display text is measured in pixels with
     * the cell's resolved font, and the widest result is converted back to characters by dividing
     * by the character width. Example: a widest text of 140 px at 7 px per character sets a width
     * of 20.
     */
    public void autoFitRows (Anchor forRange)
    {
        int           stringWidth    = 0;
        int           maxStringWidth = 0;
        Object[]      values       = { null };
        String        cellValue;
        CellFormat        cellCellFormat;
        int[]         row          = {0};
        int[]         column       = {0};

        // Pixels per inch, passed to the string measurement.
        int dpi = workbook.getDpi();

        // Get the max column size by measuring strings in the column.
        for (int col=forRange.left;
             col<=forRange.right; col++)
        {
            // Start from the current column width.
            maxStringWidth = getColumnSpanWidth(col, 1);

            // Loop through each non-empty row in the range.
            cellValues.beginScan
                (new Anchor(0, col, Anchor.MAX_ROW, col));
            // Only cells present in the value store of this column are measured.
            while (cellValues.next(row, column, values))
            {
                // Get the cell value to measure.
                cellValue = getDisplayText(row[0], column[0]);

                // Get the cells format.
                cellCellFormat = resolveCellFormat (row[0], column[0]);

                // Empty display texts cannot widen the column.
                if (cellValue.length() > 0)
                {
                    // Measure the cell text.
                    stringWidth  = ExcelFormatUtils.measureStringWidth
                        (cellCellFormat.getFontName(),
                        (int)cellCellFormat.getFontSize(),
                        dpi,
                        cellValue);

                    // The column keeps the widest measurement so far, starting from its current
                    // width.
                    if (stringWidth > maxStringWidth)
                        maxStringWidth = stringWidth;
                }
            }

            // Set the column width.
            this.setColumnWidth
                (col, 1,
                 ((double)maxStringWidth) / workbook.getCharacterWidth(),
                 true, false);
        }
    }

    /**
     * Despite the name, heightens each row of forRange to fit its tallest display text, measured
     * with the cell's resolved font. The measure starts at the row's current pixel height, so rows
     * only grow, and the pixels are converted back to points as px * 72 / dpi. Example: 40 px at
     * 96 dpi sets 30 pt, marked custom and not hidden.
     */
    public void autoFitColumns (Anchor forRange)
    {
        int     maxStringHeight = 0;
        int     width          = 0;
        Object[]  values      = { null };
        int[] row             = { 0 };
        int[] column          = { 0 };
        String  cellText      = "";
        CellFormat   cellCellFormat = null;

        // Pixels per inch for both the measuring and the conversion back to points.
        int dpi = workbook.getDpi();

        // Get the max row size by measuring strings in the row.
        for (int n=forRange.top;
                 n<=forRange.bottom; n++)
        {
            // Start from the current row height.
            maxStringHeight = getRowSpanHeight(n, 1);

            // Loop through each non-empty cell in the range.
            cellValues.beginScan
                (new Anchor(n, 0, n, Anchor.MAX_COLUMN));
            // Only cells present in the value store of this row are measured.
            while (cellValues.next(row, column, values))
            {
                // Get the cell value to measure.
                cellText = this.getDisplayText
                    (row[0], column[0]);

                // Get the cells format.
                cellCellFormat = this.resolveCellFormat(row[0], column[0]);

                // Empty display texts cannot raise the row height.
                if (cellText.length() > 0)
                {
                    // Measure the cell text.
                    width = ExcelFormatUtils.measureStringHeight
                        (cellCellFormat.getFontName(),
                        (int)cellCellFormat.getFontSize(), dpi, cellText);

                    // Despite its name, width holds a measured height in pixels.
                    if (width > maxStringHeight)
                        maxStringHeight = width;
                }
            }

            // Set the row height.
            setRowHeight
                (n, 1, ((double)maxStringHeight)*72 /
                    workbook.getDpi(), true, false);
        }
    }

    /**
     * Passes the write options to the sheet XML writer and marks the sheet changed.
     */
    public void setWriteOptions (WorksheetPartSource value)
    {
        sheetXml.setWriteOptions(value);
        dirty = true;
    }

    /**
     * Writes the worksheet part. outputParts chooses between replaying collected elements and the
     * fixed element order; writeRelationships should already have run.
     */
    public void writeSheetXml(StringBuffer buffer, boolean outputParts)
    {
        sheetXml.writeXml (buffer, outputParts);
    }

    /**
     * Loads the sheet's relationships part if present, then the comments, VML drawing and printer
     * settings parts its links point to. Each part path is rebuilt from the last slash of the link
     * target. Example: a comments target ending "/comments1.xml" is read from "xl/comments1.xml".
     * Missing entries are skipped.
     */
    public void loadRelatedParts(StreamCompressor archive, String entryName)
    {
        String path = null;

        // Load the part name table.
        if (archive.isEntryPresent (entryName))
        {
            // Must run first, since every target below is read from these links.
            relationships.load(archive.getEntry(entryName));
        }

        // Load the comments part if defined.
        path = relationships.getTarget(4);
        // Link kind 4 is the comments part.
        if (!StringUtils.isNullOrEmpty(path))
        {
            // Only the file name of the target is kept, with its leading slash, and placed under
            // "xl".
            path = "xl" + path.substring(path.lastIndexOf("/"));
            if (archive.isEntryPresent(path))
                comments.load
                    (archive.getEntry(path));
        }

        // Load the Legacy Drawing Vml part if defined.
        path = relationships.getTarget(6);
        // Link kind 6 is the VML drawing of the comments.
        if (!StringUtils.isNullOrEmpty(path))
        {
            path = "xl/drawings" + path.substring(path.lastIndexOf("/"));
            if (archive.isEntryPresent(path))
                vmlDrawing.load
                    (archive.getEntry(path));
        }


        // Load the printer settings if defined.
        path = relationships.getTarget(7);
        // Link kind 7 is the printer settings.
        if (!StringUtils.isNullOrEmpty(path))
        {
            path = "xl/printerSettings" + path.substring(path.lastIndexOf("/"));
            if (archive.isEntryPresent(path))
            {
                // The reader needs open, then read, and getData before close.
                PrinterSettingsReader reader = new PrinterSettingsReader
                    (archive.getEntry(path).data);
                reader.open (path);
                // Read the stream.
                reader.read();

                printerSettings.setData(reader.getData());
                reader.close();
            }
        }
    }

    /**
     * Stores a single-cell frozen pane split. Row 0 and column 0 together clear it, so no pane is
     * written for that cell.
     */
    public void setSelection (int forRow, int forColumn)
    {
        if ((forRow == 0) && (forColumn == 0))
            selection = Anchor.EMPTY;
        else
            selection = new Anchor(forRow, forColumn, forRow, forColumn);
    }

    public void clearSelection()
    {
        selection = Anchor.EMPTY;
    }

    // The selection is always single cell range.
    public int getSelectionRow()
    {
        // EMPTY reports 0, the same as a selection on row 0.
        if (selection.equals(Anchor.EMPTY))
            return 0;
        else
            return selection.top;
    }

    // The selection is always single cell range.
    public int getSelectionColumn()
    {
        // EMPTY reports 0, the same as a selection on column 0.
        if (selection.equals(Anchor.EMPTY))
            return 0;
        else
            return selection.left;
    }


    /**
     * Despite the name, merges subRange. Merged ranges inside it are removed, and the first cell
     * holding a value, in row-major order, becomes the source, or the top-left when none has a
     * value. The range is then added as one merged range; its value moves to the top-left cell,
     * the source cell's format spreads over the range, and the borders are reduced to the outer
     * edges.
     */
    public void clearRange(Anchor subRange)
    {
        Vector         ranges;
        int            row          = 0;
        int            col          = 0;
        boolean        foundKey      = false;

        // Don't do anything if it's a single cell.
        if (subRange.isSingleCell())
            return;

        // Found before the new range is added, so the new range is not removed with the old ones.
        ranges = mergedRanges.getMergedRangesIn
            (subRange);

        //Remove the previous MergedRanges from list.
        for (int i=0; i<ranges.size(); i++)
            mergedRanges.remove((Anchor)ranges.elementAt(i));

        // Row-major search for the first cell holding a value.
        for (row=subRange.top; row<=subRange.bottom; row++)
        {
            for (col=subRange.left; col<=subRange.right; col++)
            {
                // The inner break leaves col at the found column, so row and col together name the
                // source cell.
                if (cellValues.get(row, col) != null)
                {
                    foundKey = true;
                    break;
                }
            }

            // Stops the row loop too once the inner loop has found a value.
            if (foundKey)
                break;
        }

        // With no value found the loops end one past the range; the top-left cell then serves as
        // source. Example: A1:C3 with a value only at B2 uses row 1, col 1.
        if (row > subRange.bottom ||
               col > subRange.right)
        {
            row = subRange.top;
            col = subRange.left;
        }

        // Add merged range to list.
        mergedRanges.add(subRange);

        // Clears the range's values and places the source value and type at the top-left.
        transferCellValue (row, col, subRange);

        // Transfer the top left cell style to the other cells.
        applyStyleToRange(row, col, subRange);

        // Clear the edges of the range.
        applyBorderEdges(subRange);
    }

    /**
     * Removes every merged range that getMergedRangesIn finds inside subRange; cell contents are
     * not touched.
     */
    public void removeMergedRanges(Anchor subRange)
    {
        Vector ranges = mergedRanges.getMergedRangesIn
            (subRange);

        // The ranges are gathered first and removed afterwards, so removal does not disturb the
        // search.
        for(int i=0; i<ranges.size(); i++)
        {
            Anchor range = (Anchor)ranges.get(i);
            mergedRanges.remove(range);
        }
    }

    /**
     * Copies this sheet's stores, selection, merged ranges, default sizes, sheet XML settings,
     * layout and printer settings into byCopy. Formats and borders are copied object by object;
     * the comments, relationships, name and visibility are not copied.
     */
    public void copyTo (Worksheet byCopy)
    {
        // Copy the cell stores.
        copyStore (cellBorders, byCopy.cellBorders);
        // copyStore copies entries into byCopy without clearing it first.
        copyStore (cellFormats, byCopy.cellFormats);
        copyStore (valueTypes, byCopy.valueTypes);
        copyStore (cellValues, byCopy.cellValues);

        // Copy the selection.
        if (!selection.equals(Anchor.EMPTY))
             byCopy.selection = new Anchor (selection.top, selection.left, selection.bottom, selection.right);

        // Copy the MergedRanges.
        if (mergedRanges.size() != 0)
        {
            // New anchors are made so later edits on either sheet do not move the other's ranges.
            for(int i=0; i<mergedRanges.size(); i++)
            {
                Anchor range = mergedRanges.get(i);
                byCopy.mergedRanges.add(new Anchor(range.top, range.left, range.bottom, range.right, range.type));
            }
        }

        byCopy.defaultColumnWidth = defaultColumnWidth;
        byCopy.defaultRowHeight = defaultRowHeight;

        // Appends this sheet's collected elements to the copy's list and copies the page setup
        // fields.
        sheetXml.copyTo (byCopy.sheetXml);

        layout.copyTo (byCopy.layout);

        // Cleared first so no earlier settings remain in the copy.
        byCopy.printerSettings.clear();
        byCopy.printerSettings.copyFrom(printerSettings);
    }

    /**
     * Copies the printer settings and the collected sheet XML settings
     * from this Worksheet to the specified Worksheet.
     *
     * @param byCopy The worksheet to copy the settings to.
     */
    public void copyCommentsTo (Worksheet byCopy)
    {
        // Cleared first so no earlier settings remain in the destination.
        byCopy.printerSettings.clear();
        byCopy.printerSettings.copyFrom(printerSettings);

        sheetXml.copyTo(byCopy.sheetXml);
    }

    /**
     * Merges a range of cells into a single cell.
     *
     * @param topLeftAnchor The cell merged range top left cell reference.
     * @param bottomRight   The cell merged range bottom right cell reference.
     */
    public void mergeCells(Anchor topLeftAnchor,
            Anchor bottomRight)
    {
        // Passes the two corner anchors to the merged range list.
        mergedRanges.merge(topLeftAnchor, bottomRight);
    }

    /**
     * Separates a merged range from a single cell into multiple cells.
     *
     * @param toUnmergeAnchor The range of cells to unmerge.
     */
    public void unmergeCells(Anchor toUnmergeAnchor)
    {
        // The merged range list decides which ranges the anchor unmerges.
        mergedRanges.unmerge(toUnmergeAnchor);
    }

    /**
     * Removes all the MergedRanges for the Worksheet.
     */
    public void clearMergedRanges()
    {
        // Drops only the merged ranges; cell values and styles stay.
        mergedRanges.clear();
    }

    /**
     * Copies a range of cells.
     *
     * @param fromWorksheet The worksheet to copy the range from.
     * @param copyAnchor The range of cells to copy from the given worksheet.
     * @param toAnchor The top left anchor of where to paste the copied range.
     * @param copyValues Should the values be copied, if false only the styles are copied.
     * @param compareStyles If true the cells of a row or column range are not copied.
     */
    public void copyRange(Worksheet fromWorksheet,
             Anchor copyAnchor, Anchor toAnchor, boolean copyValues, boolean compareStyles)
    {
        // Pastes copyAnchor from fromWorksheet at toAnchor. remapRange first widens a row or
        // column source to the whole sheet in place and gives the paste area, which must fit this
        // sheet. Merged ranges in the paste area are replaced by the source's, shifted. Plain
        // blocks copy cell by cell with resolved formats and borders; row and column ranges copy
        // store entries, layouts and formulas, then re-apply column-wide formats and borders.
        int[] row         = { 0 };
        int[] column      = { 0 };
        Object[]       values       = { null };
        Vector         ranges       = null;
        Expression   sf           = null;
        Layout.RowInfo rowInfo      = null;
        Layout.ColumnInfo   colInfo      = null;
        Object         cellValue    = null;

        // Resize the from range to match the to range.
        Anchor resizedRect = remapRange(copyAnchor, toAnchor, copyAnchor);

        // Make sure the paste range is within the bounds of the worksheet.
        if (resizedRect.right >= this.getColumnCount()
            || resizedRect.bottom >= this.getRowCount())
        {
            // The remapped bottom or right edge must lie inside this sheet's current row and
            // column counts.
            throw new SpreadsheetException(506, "Cannot import cells, the copy and the paste area are not the same size and shape.");
        }

        // If the top left cell is merged then throw an exception.
        if (resizedRect.type == 0
            && mergedRanges.isMergedPart(resizedRect))
        {
            // A block may not start on a cell that is part of a merged range.
            throw new SpreadsheetException(506, "Cannot change part of merged cell.");
        }


        // Remove the merged ranges in the target range.
        ranges = mergedRanges.getMergedRangesIn(resizedRect);

        // Each merged range found in the paste area is removed through removeMergedRanges.
        for (int i=0; i<ranges.size(); i++)
            removeMergedRanges((Anchor)ranges.get(i));

        // Copy the Merged ranges from the From range.
        ranges = fromWorksheet.mergedRanges.getMergedRangesIn(copyAnchor);

        // Source merged ranges are moved by the same offset as the paste.
        for(int i=0; i<ranges.size(); i++)
        {
            Anchor range = (Anchor)ranges.get(i);
            range = remapRange(copyAnchor, toAnchor, range);
            mergedRanges.add(range);
        }

        // Copy the single cells.
        if (resizedRect.type == 0)
        {
            // Copy the cells one by one.
            for (int m=0; m<copyAnchor.getRowCount(); m++)
            {
                // m and n are offsets from both top-left corners.
                for (int n=0; n<copyAnchor.getColumnCount(); n++)
                {
                    // Get the source cell objects.
                    BorderFormat   borderFormat   = fromWorksheet.resolveBorderStyle
                        (copyAnchor.top + m, copyAnchor.left + n);
                    // Resolved values are used, so row and column styles inherited in the source
                    // become explicit cell entries at the destination.
                    CellFormat         cellFormat     = fromWorksheet.resolveCellFormat
                        (copyAnchor.top + m, copyAnchor.left + n);

                    // When values are not copied, cellValue stays null and only the styles are
                    // pasted.
                    if (copyValues)
                    {
                        cellValue      = fromWorksheet.cellValues.get
                            (copyAnchor.top + m, copyAnchor.left + n);
                    }

                    // The source cell's own type entry, or null if it has none.
                    Object styleType = fromWorksheet.valueTypes.get
                        (copyAnchor.top + m, copyAnchor.left + n);

                    // The same Expression object is set at the destination cell.
                    sf = fromWorksheet.formulas.getCellExpression
                        (fromWorksheet.getSheetIndex(), copyAnchor.top + m, copyAnchor.left + n);

                    // Copy the formula to the range pasted to.
                    if (sf != null)
                        formulas.setCellExpression
                        (sheetIndex, toAnchor.top + m, toAnchor.left + n, sf);

                    // Paste the style value.
                    cellFormats.set(toAnchor.top + m,
                        toAnchor.left + n,
                        cellFormat == null ? null : cellFormat.copy());

                    // Paste the border value.
                    cellBorders.set(toAnchor.top + m,
                        toAnchor.left + n,
                        borderFormat == null ? null : borderFormat.copy());

                    // Paste the cell value.
                    if (copyValues)
                        cellValues.set(toAnchor.top + m,
                            toAnchor.left + n, cellValue);

                    // Paste the value type.
                    if (styleType != null)
                        valueTypes.set(toAnchor.top + m,
                            toAnchor.left + n, styleType);
                    else if (cellFormat != null
                            || cellValue != null
                            || borderFormat != null)
                        ensureCellStyle
                            (toAnchor.top + m, toAnchor.left + n);
                }
            }

            // A block paste does none of the layout work below.
            return;
        }

        // Copy the values, types and styles to the new location.
        if (!compareStyles)
        {
            // Clears the destination entries first so cells that are empty in the source do not
            // keep old content.
            fillStore (resizedRect, valueTypes, null);
            if (copyValues)
                fillStore (resizedRect, cellValues, null);
            fillStore (resizedRect, cellFormats, null);
            fillStore (resizedRect, cellBorders, null);

            // Only cells with a value-type entry in the source are copied.
            fromWorksheet.valueTypes.beginScan(copyAnchor);
            // Row and column indexes come back in source coordinates and are shifted to the
            // destination below.
            while (fromWorksheet.valueTypes.next
                 (row, column, values))
            {
                // Resolved border and format, as in the block case.
                BorderFormat   borderFormat = fromWorksheet.resolveBorderStyle
                        (row[0], column[0]);
                CellFormat         cellFormat   = fromWorksheet.resolveCellFormat
                        (row[0], column[0]);
                if (copyValues)
                {
                    cellValue    = fromWorksheet.cellValues.get
                        (row[0], column[0]);
                }
                // Example: copying row 4 of a source whose range starts at row 2 to a destination
                // at row 10 writes row 12.
                int             toRow        = toAnchor.top + row[0]
                                             - copyAnchor.top;
                int             toColumn     = toAnchor.left + column[0]
                                             - copyAnchor.left;

                cellFormats.set
                    (toRow, toColumn, cellFormat == null ? null : cellFormat.copy());
                cellBorders.set
                    (toRow, toColumn, borderFormat == null ? null : borderFormat.copy());

                if (copyValues)
                    cellValues.set
                        (toRow, toColumn, cellValue);

                // Copies the source type entry unchanged.
                valueTypes.set
                    (toRow, toColumn, values[0]);
            }
        }

        // Copy the layout objects.
        if (resizedRect.type == 2)
        {
            // Copy layout information from the copy range.
            for (int m=0; m<resizedRect.getRowCount(); m++)
            {
                // Whole rows also bring their height, flags, format and border, as copies.
                rowInfo = fromWorksheet.layout.getRowLayout(copyAnchor.top + m);
                // A null source layout clears the destination row's layout.
                layout.setRowLayout
                    (toAnchor.top + m, rowInfo == null ? null : rowInfo.copy());

                // Copy the formulas in each column of the row.
                Vector rowFormulas   = new Vector();
                // Filled in step with rowFormulas: the column index for each collected formula.
                Vector formulaIndexes= new Vector();

                // Collects the formulas in this source row and the columns they sit in.
                fromWorksheet.formulas.collectRowRefs
                    (fromWorksheet.sheetIndex, copyAnchor.top + m, rowFormulas,
                     formulaIndexes);

                // Each formula lands in the same column of the destination row.
                for (int n=0; n<rowFormulas.size(); n++)
                    formulas.setCellExpression
                        (sheetIndex, toAnchor.top + m,
                         ((Integer)formulaIndexes.get(n)).intValue(),
                         (Expression)rowFormulas.get(n));
            }
        }
        else if (resizedRect.type == 1)
        {
            // Copy layout information from the copy range.
            for (int m=0; m<resizedRect.getColumnCount(); m++)
            {
                // Whole columns also bring their width, flags, format and border, as copies.
                colInfo = fromWorksheet.layout.getColumnLayout(copyAnchor.left + m);
                layout.setColumnLayout
                    (toAnchor.left + m, colInfo == null ? null : colInfo.copy());

                // Copy the formulas in each row of the column.
                Vector columnFormulas = new Vector();
                Vector formulaIndexes = new Vector();

                // Collects the formulas in this source column and the rows they sit in.
                fromWorksheet.formulas.collectColumnRefs
                    (fromWorksheet.sheetIndex, copyAnchor.left + m, columnFormulas,
                     formulaIndexes);

                // Each formula lands in the same row of the destination column.
                for (int n=0; n<columnFormulas.size(); n++)
                    formulas.setCellExpression
                        (sheetIndex, ((Integer)formulaIndexes.get(n)).intValue(),
                         toAnchor.left + m,
                         (Expression)columnFormulas.get(n));
            }

            // If cell is empty then give it the Column wide CellFormat value.
            Layout.RowInfo[] rowInfo2 = {null};

            // Resets the shared layout cursor before walking the row layouts.
            layout.setScanIndex (0);
            // Cells of pasted columns that sit in rows with a row format get the column format, so
            // the column wins over the row.
            while (layout.nextEntry(row, rowInfo2, 0))
            {
                // If there's no row format then skip it.
                if (rowInfo2[0].cellFormat == null)
                    continue;

                // Fill the row values with the style.
                for (int col=0; col<resizedRect.getColumnCount(); col++)
                {
                    // Cells with their own format keep it.
                    if (cellFormats.get
                            (row[0], toAnchor.left + col) == null)
                    {
                        // The column format was set by setColumnLayout above.
                        CellFormat cf = layout.getColumnCellFormat(toAnchor.left + col);

                        if (cf != null)
                        {
                            cellFormats.set
                                (row[0], toAnchor.left + col, cf.copy());
                            ensureCellStyle (row[0], toAnchor.left + col);
                        }
                    }
                }
            }

            // If cell is empty then give it the Column wide border value.
            layout.setScanIndex (0);
            // Second walk, for rows that carry a border.
            while (layout.nextEntry(row, rowInfo2, 0))
            {
                if (rowInfo2[0].borderStyle == null)
                    continue;

                for (int col=0; col<resizedRect.getColumnCount(); col++)
                {
                    // Cells with their own border keep it.
                    if (cellBorders.get
                            (row[0], toAnchor.left + col) == null)
                    {
                        // The column border's non-zero sides override the row border.
                        BorderFormat bf = layout.getColumnBorder(toAnchor.left + col);

                        if (bf != null)
                        {
                            // overrideBorderStyles returns a new object, so the row layout's
                            // border is not changed.
                            cellBorders.set
                                (row[0], toAnchor.left + col,
                                 overrideBorderStyles
                                    (rowInfo2[0].borderStyle, bf));
                        }
                    }
                }
            }
        }

        // With automatic calculation on, the workbook is flagged for recalculation after the
        // paste.
        if (formulas.autoCalc)
            workbook.setCalculated(false);
    }

    /**
     * Comments are keyed by the anchor's top-left cell only.
     */
    public boolean hasComment(Anchor anchor)
    {
        return comments.hasComment
            (ExcelFormatUtils.packIntPair(anchor.top, anchor.left));
    }

    /**
     * The comment at the anchor's top-left cell, as the comments part returns it.
     */
    public String getComment(Anchor anchor)
    {
        return comments.getComment
            (ExcelFormatUtils.packIntPair(anchor.top, anchor.left));
    }

    /**
     * Removes the comment keyed by the anchor's top-left cell.
     */
    public void removeComment(Anchor anchor)
    {
        comments.removeComment
            (ExcelFormatUtils.packIntPair(anchor.top, anchor.left));
    }

    public int getCommentCount()
    {
        return comments.getCount();
    }

    /**
     * Gets the content of the comments part of the Worksheet.
     *
     * @return The comments part content.
     */
    public String getCommentsXml()
    {
        return comments.getContent();
    }

    /**
     * The VML note shapes of the comments, for the legacy drawing part.
     */
    public String getShapesXml()
    {
        return comments.getShapesXml();
    }

    /**
     * Writes the sheet's relationship part, plus the printer settings, comments and VML parts when
     * they have content. Ids are numbered in write order, after the ids of the kept links. With
     * printer settings and comments and no kept links, the printer settings get rId1, the VML
     * drawing rId2 and the comments rId3; without printer settings the VML drawing starts at rId1.
     * This call also sets printerRelId and legacyDrawingRelId, which the sheet XML reads. It has
     * to run before writeSheetXml for those references to be filled in.
     */
    public void writeRelationships(StreamCompressor archive, int withIndex)
    {
        StringBuffer               buffer = new StringBuffer();
        // Next id number to hand out; raised above every kept numeric id.
        int    n = 1;

        // The relationships part is built as text and added as one entry at the end.
        buffer.append("<Relationships xmlns=");
        buffer.append("\"http://schemas.openxmlformats.org/package/2006/relationships\">");

        // The loaded links other than comments, VML and printer settings (hyperlinks, drawings,
        // tables) keep their ids, which the kept sheet elements point at; the ids below follow them.
        for (String[] link : relationships.getLinks())
        {
            // Comments (4), VML (6) and printer settings (7) are left out here and written fresh
            // below.
            int kind = RelationshipsPart.kindOf(link[1]);
            if (kind != 4 && kind != 6 && kind != 7)
            {
                // link[3] is appended verbatim.
                buffer.append(link[3]);
                // Only ids of the form rId plus digits raise n. Example: kept links rId1 and rId3
                // make n 4; an id such as "link1" leaves n unchanged.
                if (link[0].matches("rId[0-9]{1,9}"))
                    n = Math.max(n, Integer.parseInt(link[0].substring(3)) + 1);
            }
        }

        // No part and no link are written for empty printer settings.
        if (printerSettings.getSize() > 0)
        {
            // Read by buildPageSetup as the pageSetup r:id.
            sheetXml.setPrinterRelId("rId" + n);

            // The printer settings part is numbered by withIndex, the same number as the sheet.
            archive.addEntry
                (ExcelFormatUtils.fillTemplate("xl/printerSettings/printerSettings{0}.bin", Integer.valueOf(withIndex)),
                    printerSettings.getData());

            buffer.append(ExcelFormatUtils.fillTemplate(
                "<Relationship Id=\"rId{0}\" Target=\"../printerSettings/printerSettings{1}.bin\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/printerSettings\"/>",
                Integer.valueOf(n), Integer.valueOf(withIndex)));

            // The next link gets the next number.
            n++;
        }

        // Use the number of comments as the boolean indicator of
        // if comments should be written.
        if (comments.getCount() > 0)
        {
            // Write a legacy drawing relation to the Vml document.
            buffer.append(ExcelFormatUtils.fillTemplate(
                "<Relationship Id=\"rId{0}\" Target=\"../drawings/vmlDrawing{1}.vml\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing\"/>",
                Integer.valueOf(n), Integer.valueOf(withIndex)));
            // Read by writeXml when it writes the legacyDrawing element.
            legacyDrawingRelId = "rId" + n;
            n++;

            // Write a comment relation to the Comments document.
            buffer.append(ExcelFormatUtils.fillTemplate(
                "<Relationship Id=\"rId{0}\" Target=\"../comments{1}.xml\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\"/>",
                Integer.valueOf(n), Integer.valueOf(withIndex)));

            // Write the comments XML and VML data.
            archive.addEntry
                (ExcelFormatUtils.fillTemplate("xl/comments{0}.xml", Integer.valueOf(withIndex)),
                 StringUtils.toUtf8(comments.toXml()));
            // The VML drawing part holds the note shapes of the comments and shares withIndex with
            // them.
            archive.addEntry
                (ExcelFormatUtils.fillTemplate("xl/drawings/vmlDrawing{0}.vml", Integer.valueOf(withIndex)),
                 StringUtils.toUtf8(vmlDrawing.toXml()));
        }

        // Closes the part after every link has been appended.
        buffer.append("</Relationships>");

        // The relationships part is named after the sheet number.
        archive.addEntry
            (ExcelFormatUtils.fillTemplate("xl/worksheets/_rels/sheet{0}.xml.rels", Integer.valueOf(withIndex)),
             StringUtils.toUtf8(buffer.toString()));
    }

    /**
     * Returns targetRange moved by the offset from fromRect's top-left to toAnchor's top-left.
     * Row-type (2) and column-type (1) anchors are first widened in place to the full sheet width
     * or height, so the passed anchor itself changes. Example: fromRect at (2,1), toAnchor at
     * (10,5) and target (3,2)-(4,3) give (11,6)-(12,7).
     */
    private Anchor remapRange(Anchor fromRect, Anchor toAnchor,
                                 Anchor targetRange)
    {
        // Whole rows span every column of the sheet.
        if (targetRange.type == 2)
        {
            targetRange.left = 0;
            targetRange.right = getColumnCount() -1;
        }

        // Whole columns span every row of the sheet.
        if (targetRange.type == 1)
        {
            targetRange.top = 0;
            targetRange.bottom = getRowCount() - 1;
        }

        int mappedRow = targetRange.top + toAnchor.top
            - fromRect.top;
        int mappedColumn = targetRange.left + toAnchor.left
            - fromRect.left;
        // Size is kept: the bottom is the new top plus the row count minus one.
        int mappedBottom = mappedRow + targetRange.getRowCount() -1;
        int mappedRight = mappedColumn + targetRange.getColumnCount() -1;

        // The anchor type carries over to the result.
        return new Anchor
            (mappedRow, mappedColumn, mappedBottom, mappedRight, targetRange.type);
    }

    /**
     * Clears every value in mergeRange and writes the source cell's text to the top-left cell with
     * the source's type code. Nothing changes when the source cell is empty.
     */
    private void transferCellValue(int atRow, int atColumn,
                                   Anchor mergeRange)
    {
        // Get the string that will be transfered.
        Object obj = cellValues.get(atRow, atColumn);

        // An empty source leaves the other values in place.
        if (obj == null)
            return;

        // Read before the fill below wipes the source cell.
        String topLeftValue = (String)obj;

        // Only values are cleared; the type store keeps the source's code, which is read next.
        fillStore (mergeRange, cellValues, null);

        // Copy the value type and text to the top left cell of the range.
        setCellType(mergeRange.top, mergeRange.left, getStyleIndex(atRow, atColumn));
        // setCellType runs first so setCellText stores the text under the source's type.
        setCellText(mergeRange.top, mergeRange.left, topLeftValue);
    }

    /**
     * Sets fillObject on every entry the store's scan of atRect yields, so cells without an entry
     * stay as they are. A null fillObject clears the entries.
     */
    private void fillStore(Anchor atRect,
                           SheetBlock store, Object fillObject)
    {
        Object[]        values       = {null};
        int[]           row          = {0};
        int[]           column       = {0};

        store.beginScan(atRect);
        while (store.next (row, column,
            values))
        {
            // Each cell gets the same object, not a copy.
            store.set
                (row[0], column[0], fillObject);
        }
    }

    /**
     * Spreads the format of the cell at (atRow, atColumn) over atRect. Existing format entries are
     * replaced first; a block then gets a copy in every cell, whole columns or rows get it in
     * their layouts, and column ranges also reach cells in rows with a row format.
     */
    private void applyStyleToRange(int atRow, int atColumn,
        Anchor atRect)
    {
        // May be null; a null format clears the range's entries.
        CellFormat cf = (CellFormat)cellFormats.get(atRow, atColumn);
        // Covers only cells that already have an entry in the range; the type-specific steps below
        // reach the rest.
        fillRangeFormat(atRect, cf);

        // If there is a format defined for the range then fill
        // the range cells with the format object.
        if (atRect.type == 0)
        {
            // With no source format, a block is left cleared by fillRangeFormat.
            if (cf != null)
            {
                // One copy is filled into every cell of the block.
                cellFormats.fill
                    (atRect.top, atRect.left, atRect.getRowCount(), atRect.getColumnCount(), cf.copy());

                // Add style elements for the cells.
                for (int r=atRect.top; r<=atRect.bottom; r++)
                {
                    for (int c=atRect.left; c<=atRect.right; c++)
                        ensureCellStyle(r, c);
                }
            }
        }
        else if (atRect.type == 1)
        {
            // Apply the column formats.
            for (int i=atRect.left; i<=atRect.right; i++)
                layout.setColumnCellFormat
                    (i, cf == null ? null : cf.copy());

            // Each row value should be filled also.
            int[]            row      = {0};
            // Holder for the row info returned by the row-layout scan below.
            Layout.RowInfo[] rowInfo   = {null};

            // The walk starts at row 0 because a whole column spans every row.
            layout.setScanIndex (0);
            // Rows with a row format would hide the column format, so their cells in the range get
            // it explicitly.
            while (layout.nextEntry(row, rowInfo, 0))
            {
                // If there's no row format then skip it.
                if (rowInfo[0].cellFormat == null)
                    continue;

                // Fill the row values with the style.
                for (int col=atRect.left; col<=atRect.right; col++)
                {
                    // A null format is stored as null for these cells.
                    cellFormats.set
                        (row[0], col, cf == null ? null : cf.copy());
                    // Only a real format needs a type entry for writing.
                    if (cf != null)
                        ensureCellStyle(row[0], col);
                }
            }
        }
        else if (atRect.type == 2)
        {
            // Apply the row formats.
            for (int i=atRect.top; i<=atRect.bottom; i++)
            {
                // Each row's layout gets its own copy.
                layout.setRowCellFormat
                    (i, cf == null ? null : cf.copy());
                // The column-0 entry makes buildSheetData open a row element for the row.
                if (cf != null)
                    ensureCellStyle
                        (i, 0);
            }
        }
    }

    /**
     * Reduces a block's borders to its outer edges. The current edges are gathered first, every
     * border in the block is cleared, and then each edge is re-applied along its side, skipping
     * any edge whose cells differed (reported as width 100). Other anchor types are left
     * unchanged.
     */
    private void applyBorderEdges(Anchor atRange)
    {
        // Only blocks are handled.
        if (atRange.type == 0)
        {
            // Get the style that's to be disbursed out to the edges.
            BorderFormat borderStyle = collectBorderStyle
                (atRange);

            // Write a blank BorderFormat in the range.
            cellBorders.fill
                (atRange.top, atRange.left, atRange.getRowCount(), atRange.getColumnCount(),
                 null);

            // Transfer down the bottom side.
            if (borderStyle.bottomWidth != 100)
            {
                // Neighbours are not cleared here, so adjacent cells keep their borders.
                for (int i=atRange.left; i<=atRange.right; i++)
                {
                    // Edge code 1 is the bottom side of each cell in the last row.
                    setBorderEdge(atRange.bottom, i, 1,
                         borderStyle.bottomColor,
                         borderStyle.bottomWidth, false);
                }
            }

            // Transfer up the top side.
            if (borderStyle.topWidth != 100)
            {
                // Edge code 0 is the top side of each cell in the first row.
                for (int i=atRange.left; i<=atRange.right; i++)
                {
                    setBorderEdge(atRange.top, i, 0,
                         borderStyle.topColor,
                         borderStyle.topWidth, false);
                }
            }

            // Transfer to the left side.
            if (borderStyle.leftWidth != 100)
            {
                // Edge code 2 is the left side of each cell in the first column.
                for (int i=atRange.top; i<=atRange.bottom; i++)
                {
                    setBorderEdge(i, atRange.left, 2,
                         borderStyle.leftColor,
                         borderStyle.leftWidth, false);
                }
            }

            // Transfer to the right side.
            if (borderStyle.rightWidth != 100)
            {
                // Edge code 3 is the right side of each cell in the last column.
                for (int i=atRange.top; i<=atRange.bottom; i++)
                {
                    setBorderEdge(i, atRange.right, 3,
                         borderStyle.rightColor,
                         borderStyle.rightWidth, false);
                }
            }
        }
    }

    // Store a number as is, then try a date, and then a string.
    private void setParsedValue (String value, int atRow, int atColumn)
    {
        // Numeric text is stored as given, and the type stays 1.
        if (ExcelFormatUtils.isNumeric (value))
        {
            // Stored unchanged, so the text keeps its original form.
            cellValues.set (atRow, atColumn, value);
        }
        else
        {
            // Receives the date serial, counted from the 1904 base when the engine uses it.
            double[] number = {0};
            // Tried only when the text is not numeric.
            boolean isDate = ExcelFormatUtils.parseDateToSerial
                (value, number, formulas.date1904);

            // A date is stored as its serial number in text form.
            if (isDate)
            {
                // If it was a date put it in as a number and
                // give the cell a date format if it has none.
                cellValues.set(atRow, atColumn, number[0] + "");
                // Read after the value is stored; falls back to row, column or default formats.
                CellFormat cf = resolveCellFormat(atRow, atColumn);
                // A format whose type is already Date&Time is left alone.
                if (!StyleSheet.getFormatType(cf.getNumberFormat()).equals("Date&Time"))
                {
                    // Copied so a row, column or default format is not changed by the edit.
                    cf = cf.copy();
                    cf.setNumberFormat("m/d/yyyy h:mm");
                    cellFormats.set
                        (atRow, atColumn, cf);
                }
            }
            else
            {
                // If it wasn't convertable to a date then set a string value for it.
                cellValues.set(atRow, atColumn, value);
                // Text that is neither a number nor a date is kept as text, and its type is reset
                // to 0.
                valueTypes.set(atRow, atColumn, Integer.valueOf(0));
            }
        }
    }

    /**
     * Cell border, else row border, else column border; may return null.
     */
    private BorderFormat resolveBorderStyle (int forRow, int forColumn)
    {
        BorderFormat retVal =
            (BorderFormat)cellBorders.get(forRow, forColumn);

        // Only a missing cell entry falls through to the layouts.
        if (retVal == null)
        {
            retVal = layout.getRowBorder(forRow);
            if (retVal == null)
                retVal = layout.getColumnBorder(forColumn);
        }

        return retVal;
    }

    /**
     * Cell format, else row format, else column format, else a copy of the workbook's default
     * format, else CellFormat.DEFAULT. Callers use the result without a null check.
     */
    private CellFormat resolveCellFormat (int forRow, int forColumn)
    {
        CellFormat cf = (CellFormat)cellFormats.get
            (forRow, forColumn);

        // Only a missing cell entry falls through to the layouts.
        if (cf == null)
        {
            cf = layout.getRowCellFormat(forRow);
            if (cf == null)
                cf = layout.getColumnCellFormat(forColumn);
            // The default format is copied, so callers that change the result leave the style
            // sheet's copy alone.
            if ((cf == null) &&
                (workbook.getStyleSheet().getDefaultCellFormat() != null))
                cf = workbook.getStyleSheet().getDefaultCellFormat().copy();
        }

        // Last fallback when the style sheet has no default.
        if (cf == null)
            cf = CellFormat.DEFAULT;

        return cf;
    }

    /**
     * Single cells return their own border entry, or a new blank BorderFormat when nothing
     * resolves. Ranges get a new object whose six edges each come from collectBorderEdge: top,
     * bottom, left, right and the interior horizontal and vertical lines, each with width 100 when
     * its cells differ.
     */
    private BorderFormat collectBorderStyle(Anchor atAnchor)
    {
        BorderFormat style = null;

        // A single cell has no interior lines to gather.
        if (atAnchor.isSingleCell())
        {
            // Resolved through row and column only to test for presence.
            style = resolveBorderStyle
                (atAnchor.top, atAnchor.left);
            // When the cell, row and column have no border, a new blank one is returned.
            if (style == null)
                style = new BorderFormat();
            else
                style = (BorderFormat)cellBorders.get
                    (atAnchor.top, atAnchor.left);
            return style;
        }

        // Create a style object to hold the information.
        style = new BorderFormat();

        // Get the top border value.
        String[] styleAlias = { "" };
        // Output holders filled by collectBorderEdge for each edge in turn.
        int[]   width      = { 0 };

        // Edge code 0 is the top side of the range.
        collectBorderEdge(atAnchor, 0, styleAlias,
              width);
        style.topColor = styleAlias[0];
        style.topWidth = width[0];

        collectBorderEdge(atAnchor, 1, styleAlias,
              width);
        style.bottomColor = styleAlias[0];
        style.bottomWidth = width[0];

        collectBorderEdge(atAnchor, 2, styleAlias,
              width);
        style.leftColor = styleAlias[0];
        style.leftWidth = width[0];

        collectBorderEdge(atAnchor, 3, styleAlias,
              width);
        style.rightColor = styleAlias[0];
        style.rightWidth = width[0];

        // Edge code 4 is the interior horizontal lines.
        collectBorderEdge(atAnchor, 4, styleAlias,
              width);
        style.horizontalColor = styleAlias[0];
        style.horizontalWidth = width[0];

        // Edge code 5 is the interior vertical lines.
        collectBorderEdge(atAnchor, 5, styleAlias,
              width);
        style.verticalColor = styleAlias[0];
        style.verticalWidth = width[0];

        return style;
    }

    /**
     * Gathers one edge across a range into alias and width. Outer edges take the first cell's
     * color and width when every cell along that side agrees, else width 100. Interior edges
     * compare bottoms then tops, or rights then lefts, against the first value read. Example: a
     * top edge of widths 1, 1, 2 stops at the third cell and reports 100.
     */
    private void collectBorderEdge(Anchor atRect, int edge,
        String[] alias, int[] width)
    {
        // -1 and null mean no cell has been read yet.
        int firstWidth = -1;
        String      firstStyle = null;

        boolean breakFromHorizontal= false;
        boolean breakFromVertical  = false;

        // Top or bottom edge.
        if (edge == 0 || edge == 1)
        {
            // Edge 1 reads the bottom row, edge 0 the top row.
            int row = atRect.bottom;
            if (edge == 0)
                row = atRect.top;

            int i;
            // i is declared outside the loop so it can show whether the loop ran to the end.
            for (i=atRect.left; i<=atRect.right; i++)
            {
                readBorderEdge (row, i, edge, alias, width);

                // The first cell read sets the values the others must match.
                if (firstStyle == null)
                    firstStyle = alias[0];
                if (firstWidth == -1)
                    firstWidth = width[0];

                // Either the styles or the border widths are mixed.
                if (!firstStyle.equals(alias[0]) ||
                    firstWidth != width[0])
                    break;
            }

            // The color reported is always the first cell's, even when the edge is mixed.
            alias[0] = firstStyle;
            // i equals right + 1 only when no cell broke the loop.
            width[0] = i == atRect.right + 1 ? firstWidth : 100;
        }
        else if (edge == 3 ||
            edge == 2) // Left or right edge.
        {
            // Edge 2 reads the left column, edge 3 the right column.
            int i;
            for (i=atRect.top; i<=atRect.bottom; i++)
            {
                int column = atRect.left;
                if (edge == 3)
                    column = atRect.right;

                // The side read is the edge code itself: 2 the left side, 3 the right.
                readBorderEdge (i, column, edge,
                    alias, width);

                if (firstStyle == null)
                    firstStyle = alias[0];
                if (firstWidth == -1)
                    firstWidth = width[0];

                // Either the styles or the border widths are mixed.
                if (!firstStyle.equals(alias[0]) ||
                    firstWidth != width[0])
                    break;
            }

            alias[0] = firstStyle;
            // bottom + 1 means every cell along the side matched.
            width[0] = i == atRect.bottom + 1 ? firstWidth : 100;
        }
        else if (edge == 4) // Horizontal interior border.
        {
            // Bottom edges of all rows but the last.
            for (int i=atRect.top; i<atRect.bottom; i++)
            {
                // Reads the bottom side of every row except the last; a one-row range reads
                // nothing and leaves alias null and width -1.
                for (int j=atRect.left; j<=atRect.right; j++)
                {
                    // Edge code 1 here is each cell's bottom side.
                    readBorderEdge (i, j, 1,
                        alias, width);

                    if (firstStyle == null)
                        firstStyle = alias[0];
                    if (firstWidth == -1)
                        firstWidth = width[0];

                    if (firstStyle.equals(alias[0]) &&
                        firstWidth == width[0])
                        continue;

                    // A mismatch ends both loops and skips the second pass.
                    breakFromHorizontal = true;
                    break;
                }

                if (breakFromHorizontal)
                    break;
            }

            // Top edges of all rows but the first.
            if (!breakFromHorizontal)
            {
                // Second pass: the top side of every row except the first, compared with the first
                // value read.
                for (int i=atRect.top+1; i<=atRect.bottom; i++)
                {
                    for (int j=atRect.left; j<=atRect.right; j++)
                    {
                        // Edge code 0 here is each cell's top side.
                        readBorderEdge (i, j, 0,
                            alias, width);

                        if (firstStyle.equals(alias[0]) &&
                        	firstWidth == width[0])
                            continue;

                        breakFromVertical = true;
                        break;
                    }

                    if (breakFromVertical)
                        break;
                }
            }

            // The color reported is the first one read.
            alias[0] = firstStyle;
            width[0] = (breakFromVertical && breakFromHorizontal) ?
                100 : firstWidth;
        }
        else if (edge == 5) // Vertical interior border.
        {
            // Right edges of all columns but the last.
            for (int i=atRect.top; i<=atRect.bottom; i++)
            {
                // Reads the right side of every column except the last; a one-column range reads
                // nothing.
                for (int j=atRect.left; j<=atRect.right-1; j++)
                {
                    // Edge code 3 here is each cell's right side.
                    readBorderEdge (i, j, 3,
                        alias, width);

                    if (firstStyle == null)
                        firstStyle = alias[0];
                    if (firstWidth == -1)
                        firstWidth = width[0];

                    if (firstStyle.equals(alias[0]) &&
                        firstWidth == width[0])
                        continue;

                    // The flag name is shared with the horizontal case; here it marks a mismatch
                    // among right sides.
                    breakFromHorizontal = true;
                    break;
                }

                if (breakFromHorizontal)
                    break;
            }

            // Left edges of all columns but the first.
            if (!breakFromHorizontal)
            {
                for (int i=atRect.top; i<=atRect.bottom; i++)
                {
                    // Second pass: the left side of every column except the first.
                    for (int j=atRect.left+1; j<=atRect.right; j++)
                    {
                        readBorderEdge (i, j, 2,
                            alias, width);

                        if (firstStyle.equals(alias[0]) &&
                                firstWidth == width[0])
                            continue;

                        breakFromVertical = true;
                        break;
                    }

                    if (breakFromVertical)
                        break;
                }
            }

            // The color reported is the first one read.
            alias[0] = firstStyle;
            width[0] = (breakFromVertical && breakFromHorizontal) ?
                100 : firstWidth;
        }
    }

    /**
     * Reads one side of a cell's resolved border into alias and width. A cell with no border
     * anywhere reads as a new blank BorderFormat; edge codes other than 0 to 3 leave the holders
     * unchanged.
     */
    private void readBorderEdge(int row, int col, int edge,
        String[] alias, int[] width)
    {
        // Cell, then row, then column border.
        BorderFormat borderObject = resolveBorderStyle (row, col);

        // A blank border lets comparisons run as if the cell had an empty border.
        if (borderObject == null)
            borderObject = new BorderFormat();

        if (edge == 0)
        {
            alias[0] = borderObject.topColor;
            width[0] = borderObject.topWidth;
        }
        else if (edge == 1)
        {
            alias[0] = borderObject.bottomColor;
            width[0] = borderObject.bottomWidth;
        }
        else if (edge == 2)
        {
            alias[0] = borderObject.leftColor;
            width[0] = borderObject.leftWidth;
        }
        else if (edge == 3)
        {
            alias[0] = borderObject.rightColor;
            width[0] = borderObject.rightWidth;
        }
    }

    /**
     * Applies a border style to a block. A null or blank style clears every border entry in it.
     * Otherwise each outer side is written with neighbour clearing, and interior lines are written
     * on both touching cells, whenever either the new style or the current style has that line. An
     * edge set in neither is left alone.
     */
    private void applyBorderStyle(Anchor atRect,
        BorderFormat withBorderStyle)
    {
        // A blank style clears the range instead of writing zero-width edges.
        if (withBorderStyle == null ||
            withBorderStyle.isSameAs(BorderFormat.BLANK))
        {
            // Clears only the entries the scan of the range yields.
            fillStore (atRect, cellBorders, null);
            return;
        }

        // Get the full style object.
        BorderFormat fullStyle = collectBorderStyle(atRect);

        // Fill the top side.
        if (withBorderStyle.topWidth != 0 ||
                 fullStyle.topWidth != 0)
        {
            // Written when either the new or the current top edge has width, so a zero width in
            // the new style clears an existing edge.
            for (int i=atRect.left; i<=atRect.right; i++)
            {
                // clearAdjacent clears the bottom side of the cell above, so the two neighbours do
                // not show different lines.
                setBorderEdge(atRect.top, i, 0,
                     withBorderStyle.topColor,
                     withBorderStyle.topWidth, true);
            }
        }

        // Fill the bottom side.
        if (withBorderStyle.bottomWidth != 0 ||
            fullStyle.bottomWidth != 0)
        {
            for (int i=atRect.left; i<=atRect.right; i++)
            {
                setBorderEdge(atRect.bottom, i, 1,
                     withBorderStyle.bottomColor,
                     withBorderStyle.bottomWidth, true);
            }
        }

        // Fill the left side.
        if (withBorderStyle.leftWidth != 0 ||
                fullStyle.leftWidth != 0)
        {
            for (int i=atRect.top; i<=atRect.bottom; i++)
            {
                setBorderEdge(i, atRect.left, 2,
                        withBorderStyle.leftColor,
                        withBorderStyle.leftWidth, true);
            }
        }

        // Fill the right side.
        if (withBorderStyle.rightWidth != 0 ||
                fullStyle.rightWidth != 0)
        {
            for (int i=atRect.top; i<=atRect.bottom; i++)
            {
                setBorderEdge(i, atRect.right, 3,
                        withBorderStyle.rightColor,
                        withBorderStyle.rightWidth, true);
            }
        }

        // Fill the interior horizontal lines.
        if (withBorderStyle.horizontalWidth != 0 ||
                fullStyle.horizontalWidth != 0)
        {
            // Interior horizontal lines are written as the bottom of each row but the last and the
            // top of each row but the first, so both touching cells agree.
            for (int i=atRect.top; i<atRect.bottom; i++)
            {
                // Neighbours are not cleared for interior lines.
                for (int j=atRect.left; j<=atRect.right; j++)
                    setBorderEdge(i, j, 1,
                            withBorderStyle.horizontalColor,
                            withBorderStyle.horizontalWidth, false);
            }

            // Matching top sides on the rows below.
            for (int i=atRect.top+1; i<=atRect.bottom; i++)
            {
                for (int j=atRect.left; j<=atRect.right; j++)
                    setBorderEdge(i, j, 0,
                            withBorderStyle.horizontalColor,
                            withBorderStyle.horizontalWidth, false);
            }
        }

        // Fill the interior vertical lines.
        if (withBorderStyle.verticalWidth != 0 ||
                fullStyle.verticalWidth != 0)
        {
            // Interior vertical lines are written as the right of each column but the last and the
            // left of each column but the first.
            for (int i=atRect.top; i<=atRect.bottom; i++)
            {
                for (int j=atRect.left; j<atRect.right; j++)
                {
                    setBorderEdge(i, j, 3,
                            withBorderStyle.verticalColor,
                            withBorderStyle.verticalWidth, false);
                }
            }

            // Matching left sides on the columns to the right.
            for (int i=atRect.top; i<=atRect.bottom; i++)
            {
                for (int j=atRect.left+1; j<=atRect.right; j++)
                {
                    setBorderEdge(i, j, 2,
                            withBorderStyle.verticalColor,
                            withBorderStyle.verticalWidth, false);
                }
            }
        }
    }

    /**
     * Sets one side of the cell's own border, creating a blank entry first if the cell has none.
     * With clearAdjacent the facing side of the neighbour is cleared, for example the top of the
     * cell below after a bottom edge is set. Edge codes are 0 top, 1 bottom, 2 left, 3 right.
     */
    private void setBorderEdge(int row, int col, int edge,
        String colorAlias, int width, boolean clearAdjacent)
    {
        BorderFormat borderObject = (BorderFormat)cellBorders.get
            (row, col);

        // The entry is created before the edge is set, so the new object is the one stored.
        if (borderObject == null)
        {
            borderObject = new BorderFormat();
            // Stored before any field is set; the fields below change the stored object in place.
            cellBorders.set
                (row, col, borderObject);
        }

        if (edge == 2)
        {
            borderObject.leftColor = colorAlias;
            borderObject.leftWidth = width;

            // The neighbour's right side faces this cell's left side.
            if (clearAdjacent)
                clearBorderEdge (row, col - 1, 3);
        }
        else if (edge == 3)
        {
            borderObject.rightColor = colorAlias;
            borderObject.rightWidth = width;

            if (clearAdjacent)
                clearBorderEdge (row, col + 1, 2);
        }
        else if (edge == 0)
        {
            borderObject.topColor = colorAlias;
            borderObject.topWidth = width;

            if (clearAdjacent)
                clearBorderEdge (row - 1, col, 1);
        }
        else if (edge == 1)
        {
            borderObject.bottomColor = colorAlias;
            borderObject.bottomWidth = width;

            if (clearAdjacent)
                clearBorderEdge (row + 1, col, 0);
        }
    }

    /**
     * Sets one side of the cell's own border to width 0 with the empty color alias string. Cells
     * outside the border store's bounds, or without their own border, are left alone.
     */
    private void clearBorderEdge(int row, int col, int edge)
    {
        // Check to make sure the requested cell coordinates
        // are within range.
        if (row < 0 || col < 0 || row >= cellBorders.getRowCount() ||
                col >= cellBorders.getColumnCount())
            return;

        // Only an explicit cell border is changed; row and column layout borders are not.
        BorderFormat borderStyle = (BorderFormat)
            cellBorders.get
                (row, col);

        // No entry is created just to clear an edge.
        if (borderStyle == null)
            return;

        cellBorders.set
            (row, col, borderStyle);

        if (edge == 2)
        {
            borderStyle.leftColor = "auto=;indexed=;rgb=;tint=;theme=";
            borderStyle.leftWidth = 0;
        }
        else if (edge == 3)
        {
            borderStyle.rightColor = "auto=;indexed=;rgb=;tint=;theme=";
            borderStyle.rightWidth = 0;
        }
        else if (edge == 0)
        {
            borderStyle.topColor = "auto=;indexed=;rgb=;tint=;theme=";
            borderStyle.topWidth = 0;
        }
        else if (edge == 1)
        {
            borderStyle.bottomColor = "auto=;indexed=;rgb=;tint=;theme=";
            borderStyle.bottomWidth = 0;
        }
    }

    /**
     * Returns a copy of secondStyles keeping only the outer sides whose width and color match
     * firstStyles; the others are set to width 0 with the empty color alias. Example: bottoms of
     * width 1 and 2 give a cleared bottom, while equal tops are kept. Interior lines come from
     * secondStyles unchanged.
     */
    private BorderFormat mergeBorderStyles(BorderFormat firstStyles,
                                             BorderFormat secondStyles)
    {
        // The result is a new object; neither input is changed.
        BorderFormat retVal = secondStyles.copy();

        // If the bottom border styles are different then wipe it out.
        if (secondStyles.bottomWidth != firstStyles.bottomWidth ||
            !secondStyles.bottomColor.equals(firstStyles.bottomColor))
        {
            retVal.bottomWidth = 0;
            retVal.bottomColor = "auto=;indexed=;rgb=;tint=;theme=";
        }

        // If the top border styles are different then wipe it out.
        if (secondStyles.topWidth != firstStyles.topWidth ||
            !secondStyles.topColor.equals(firstStyles.topColor))
        {
            retVal.topWidth = 0;
            retVal.topColor = "auto=;indexed=;rgb=;tint=;theme=";
        }

        // If the left border styles are different then wipe it out.
        if (secondStyles.leftWidth != firstStyles.leftWidth ||
            !secondStyles.leftColor.equals(firstStyles.leftColor))
        {
            retVal.leftWidth = 0;
            retVal.leftColor = "auto=;indexed=;rgb=;tint=;theme=";
        }

        // If the right border styles are different then wipe it out.
        if (secondStyles.rightWidth != firstStyles.rightWidth ||
            !secondStyles.rightColor.equals(firstStyles.rightColor))
        {
            retVal.rightWidth = 0;
            retVal.rightColor = "auto=;indexed=;rgb=;tint=;theme=";
        }

        return retVal;
    }

    /**
     * Returns a copy of initials in which each outer side with a non-zero width in nonBlanks
     * replaces the one from initials. Example: initials with top 1 and nonBlanks with top 0 and
     * left 2 give top 1, left 2. A null nonBlanks returns just the copy.
     */
    private BorderFormat overrideBorderStyles (BorderFormat initials,
        BorderFormat nonBlanks)
    {
        // initials must not be null; only nonBlanks is checked.
        BorderFormat retVal = initials.copy();

        if (nonBlanks == null)
            return retVal;

        // Take each border that is set in the non blank styles.
        if (nonBlanks.topWidth != 0)
        {
            retVal.topWidth = nonBlanks.topWidth;
            retVal.topColor = nonBlanks.topColor;
        }

        if (nonBlanks.bottomWidth != 0)
        {
            retVal.bottomWidth = nonBlanks.bottomWidth;
            retVal.bottomColor = nonBlanks.bottomColor;
        }

        if (nonBlanks.rightWidth != 0)
        {
            retVal.rightWidth = nonBlanks.rightWidth;
            retVal.rightColor = nonBlanks.rightColor;
        }

        if (nonBlanks.leftWidth != 0)
        {
            retVal.leftWidth = nonBlanks.leftWidth;
            retVal.leftColor = nonBlanks.leftColor;
        }

        return retVal;
    }

    /**
     * Replaces the format of every entry the scan of atRange yields with its own copy of
     * withCellFormat, or with null; cells without an entry stay as they are.
     */
    private void fillRangeFormat (Anchor atRange,
        CellFormat withCellFormat)
    {
        Object[]        values       = {null};
        int[]           row          = {0};
        int[]           column       = {0};

        // Iterate the range and update.
        cellFormats.beginScan(atRange);
        // Each cell gets its own copy so later edits to one cell do not reach the others.
        while (cellFormats.next (row, column,
            values))
        {
            cellFormats.set
                (row[0], column[0], withCellFormat == null ? null :
                withCellFormat.copy());
        }
    }

    /**
     * Merges a layout border into every border entry the scan of atRange yields. horizontal picks
     * the row's border, otherwise the column's, and its non-zero sides override the cell's through
     * overrideBorderStyles. A missing layout border leaves a copy of the cell's border.
     */
    private void fillRangeBorders (Anchor atRange,
        boolean horizontal)
    {
        BorderFormat      layoutBorder   = null;
        int[]             row            = {0};
        int[]             column         = {0};
        BorderFormat[]    borderFormats  = {null};

        // Iterate the range and update.
        cellBorders.beginScan(atRange);
        // Scans the existing border entries of the range.
        while (cellBorders.next (row, column,
            borderFormats))
        {
            if (horizontal)
               layoutBorder = layout.getRowBorder(row[0]);
            else
               layoutBorder = layout.getColumnBorder(column[0]);

            // The cell's entry is replaced by the merged copy.
            cellBorders.set
                (row[0], column[0], overrideBorderStyles (borderFormats[0],
                layoutBorder));
        }
    }

    /**
     * Writes a column-range style onto the column layouts. Inner columns get the interior vertical
     * line on both sides and the interior horizontal line top and bottom; the first column takes
     * the style's left edge and the last its right edge. Example: columns 2..4 give column 2 the
     * outer left edge, column 4 the outer right, and column 3 interior lines only. A null or blank
     * border clears the column borders; the format is set either way.
     */
    private void applyRangeFormat(Anchor atRange,
        CellFormat withCellFormat, BorderFormat withBorderStyle)
    {
        // Fill the range with the interior styles.
        if (withBorderStyle != null &&
            !withBorderStyle.isSameAs(BorderFormat.BLANK))
        {
            // Template holding the interior lines, copied for each column.
            BorderFormat borderStyle = new BorderFormat();

            // Prime the middle settings for all with the interior style.
            borderStyle.leftWidth = borderStyle.rightWidth = withBorderStyle.verticalWidth;
            borderStyle.leftColor = borderStyle.rightColor = withBorderStyle.verticalColor;
            borderStyle.topWidth = borderStyle.bottomWidth = withBorderStyle.horizontalWidth;
            borderStyle.topColor = borderStyle.bottomColor = withBorderStyle.horizontalColor;

            // Iterate over each column.
            for (int i=atRange.left; i<=atRange.right; i++)
            {
                // Each column gets its own copy.
                BorderFormat layoutBorder = borderStyle.copy();

                // If this is the first column then copy the
                // left border value from the edges style.
                if (i == atRange.left)
                {
                    layoutBorder.leftWidth = withBorderStyle.leftWidth;
                    layoutBorder.leftColor = withBorderStyle.leftColor;
                }

                // If this is the last column then copy the
                // right border value from the edges style.
                if (i == atRange.right)
                {
                    layoutBorder.rightWidth = withBorderStyle.rightWidth;
                    layoutBorder.rightColor = withBorderStyle.rightColor;
                }

                // Set the column style.
                layout.setColumnBorder
                    (i, layoutBorder);
            }
        }
        else // Blank the range
        {
            // The cast picks the BorderFormat overload for a null argument.
            for (int i=atRange.left; i<=atRange.right; i++)
                layout.setColumnBorder(i, (BorderFormat)null);
        }

        // Update each of the columns with the new format.
        for (int i=atRange.left; i<=atRange.right; i++)
        {
            // Set the column format also.
            layout.setColumnCellFormat
                (i, withCellFormat == null ? null : withCellFormat.copy());
        }
    }

    /**
     * Row version of applyRangeFormat: inner rows get interior lines, the first row takes the
     * outer top edge and the last the outer bottom edge. Each row then gets its format and a
     * column-0 type entry so a row element is written.
     */
    private void applyRangeFormatByRow(Anchor atRange,
        CellFormat withCellFormat, BorderFormat withBorderStyle)
    {
        // Fill the range with the interior styles.
        if (withBorderStyle != null &&
            !withBorderStyle.isSameAs(BorderFormat.BLANK))
        {
            // Template holding the interior lines, copied for each row.
            BorderFormat borderStyle = new BorderFormat();

            // Prime the middle settings for all with the interior style.
            borderStyle.leftWidth = borderStyle.rightWidth = withBorderStyle.verticalWidth;
            borderStyle.leftColor = borderStyle.rightColor = withBorderStyle.verticalColor;
            borderStyle.topWidth = borderStyle.bottomWidth = withBorderStyle.horizontalWidth;
            borderStyle.topColor = borderStyle.bottomColor = withBorderStyle.horizontalColor;

            // Iterate over each row.
            for (int i=atRange.top; i<=atRange.bottom; i++)
            {
                // Each row gets its own copy.
                BorderFormat layoutBorder = borderStyle.copy();

                // A single-row range gets both the top and the bottom outer edges.
                if (i == atRange.top)
                {
                    layoutBorder.topWidth = withBorderStyle.topWidth;
                    layoutBorder.topColor = withBorderStyle.topColor;
                }

                if (i == atRange.bottom)
                {
                    layoutBorder.bottomWidth = withBorderStyle.bottomWidth;
                    layoutBorder.bottomColor = withBorderStyle.bottomColor;
                }

                // Set the row style.
                layout.setRowBorder
                    (i, layoutBorder);
            }
        }
        else // Blank the range
        {
            // The cast picks the BorderFormat overload for a null argument.
            for (int i=atRange.top; i<=atRange.bottom; i++)
                layout.setRowBorder(i, (BorderFormat)null);
        }

        // Update each of the rows with the new format.
        for (int i=atRange.top; i<=atRange.bottom; i++)
        {
            // Set the row format also.
            layout.setRowCellFormat
                (i, withCellFormat == null ? null : withCellFormat.copy());
            // The column-0 entry makes buildSheetData open a row element carrying the row style.
            ensureCellStyle
                (i, 0);
        }
    }

    /**
     * Copies every entry the full scan of copyFrom yields into copyTo at the same position.
     * Borders and formats get copies, so the two sheets do not share them; other values such as
     * Strings and Integers are passed along as they are.
     */
    private void copyStore (SheetBlock copyFrom, SheetBlock copyTo)
    {
        Object    value    = null;
        int[]     row      = {0};
        int[]     column   = {0};
        Object[]  values   = {null};

        // The full scan covers the whole store, not a range.
        copyFrom.beginFullScan();
        while (copyFrom.next(row, column, values))
        {
            value = values[0];

            // Only the two mutable style types are copied.
            if (value instanceof BorderFormat)
                value = ((BorderFormat)value).copy();
            else if (value instanceof CellFormat)
                value = ((CellFormat)value).copy();

            // Existing entries in copyTo at these positions are overwritten.
            copyTo.set
                (row[0], column[0], value);
        }
    }

    /**
     * Ensures the cell has a value-type entry so buildSheetData visits and writes it. An existing
     * entry is kept; otherwise the row's type object is used, then the column's, then 0.
     */
    public void ensureCellStyle (int atRow, int atColumn)
    {
        // An explicit entry is never replaced.
        Object cellType = valueTypes.get(atRow, atColumn);
        if (cellType != null)
            return;

        // The row's type object takes priority over the column's, as in getStyleIndex.
        cellType = layout.getRowStyleObject(atRow);
        if (cellType != null)
        {
            valueTypes.set(atRow, atColumn, cellType);
            return;
        }

        cellType = layout.getColumnStyleObject(atColumn);
        if (cellType != null)
        {
            valueTypes.set(atRow, atColumn, cellType);
            return;
        }

        // With no layout type anywhere the cell is marked as text.
        valueTypes.set(atRow, atColumn, Integer.valueOf(0));
    }

    /**
     * @exclude
     * Stores information about the XML found in the sheet.xml file.
     */
    class SheetXml extends WorksheetPartParser
    {
        /**
         * Worksheet this parser fills and writes; the inner class also reaches its private fields
         * directly.
         */
        private Worksheet            sheet             = null;
        /**
         * Text of the current cell: set by a v element, added to by t elements, and cleared when
         * each cell starts.
         */
        private String         text              = "";
        private boolean        showGridLines     = true;
        /**
         * si of the last f element read, or -1 when it is not part of a shared formula.
         */
        private int            sharedFormulaIndex=0;
        /**
         * Maps each shared formula si to the Expression read at its first cell.
         */
        private Hashtable      sharedFormulas    = new Hashtable();
        private SharedStringTable     sharedStrings;
        private StyleSheet    cellStyles;
        /**
         * Zero-based row and column of the cell being parsed.
         */
        public  int            currentRow        = 0;
        public  int            currentColumn     = 0;
        /**
         * SheetPart records of the kept top-level elements, in document order; writeXml replays
         * them.
         */
        private Vector         elements          = new Vector();
        /**
         * 1 while inside an rPh element, so its t text is not added to the cell text.
         */
        private int            inRichText        = 0;

        // Varibles for writing the pagesetup.
        private String         blackAndWhite;
        /**
         * Raw pageSetup attribute values kept as strings and written back by buildPageSetup when
         * non-empty.
         */
        private String         cellComments;
        private String         copies;
        private String         draft;
        private String         errors;
        private String         firstPageNumber;
        private String         fitToHeight;
        private String         fitToWidth;
        private String         horizontalDpi;
        private String         orientation;
        private String         pageOrder;
        private String         paperHeight;
        private String         paperSize;
        private String         paperWidth;
        private String         scale;
        private String         useFirstPageNumber;
        private String         usePrinterDefaults;
        private String         verticalDpi;
        /**
         * Link id for the printer settings, set by writeRelationships and written as the pageSetup
         * r:id.
         */
        private String         printerRelId;

        /**
         * Takes the workbook's shared string table and style sheet at construction; keeping
         * elements for replay follows the workbook's preserve-elements setting.
         */
        public SheetXml(Worksheet sht)
        {
            sheet = sht;

            // Get a refernece to the shared strings table and styleSheet.
            sharedStrings = sheet.getWorkbook().getSharedStrings();
            cellStyles    = sheet.getWorkbook().getStyleSheet();

            // Set the Isolate elements parameter so the elements are saved.
            this.setIsolateElements(sheet.getWorkbook().isPreserveElements());
        }

        /**
         * Handles each start tag: cell position, frozen pane, column and row layouts, sheet
         * defaults, merged ranges, the shared formula index, grid lines and rPh state. It also
         * records placeholders for worksheet and sheetData, and stops isolation at the listed
         * top-level elements.
         */
        @Override
        protected void startElement(String uri, String name, String rawName, boolean empty)
        {
            // A new cell clears the text left by the previous cell.
            if (name.equals("c"))    // Cell.
            {
                text = "";
                // The r attribute is turned into a column index with columnLettersToIndex.
                currentColumn = ExcelFormatUtils.columnLettersToIndex(getAttribute("r"));
            }
            else if (name.equals("pane")) // frozen.
            {
                // Only frozen panes become a selection; other pane states are ignored.
                if (getAttribute("state").equals("frozen") ||
                    getAttribute("state").equals("frozenSplit"))
                {
                    // A missing split counts as 0.
                    int ySplit = getAttribute("ySplit").equals("") ?
                        0 : Integer.parseInt(getAttribute("ySplit"));
                    int xSplit = getAttribute("xSplit").equals("") ?
                        0 : Integer.parseInt(getAttribute("xSplit"));

                    // Example: ySplit 1 and xSplit 0 give selection row 1, column 0, which
                    // writeSheetViews writes back as a frozen pane.
                    sheet.selection = new Anchor(ySplit, xSplit, ySplit, xSplit);
                }
            }
            else if (name.equals("col"))
            {
                // The style index, if present, refers to the workbook style sheet.
                String styleIndex  = getAttribute("style");
                String widthStr    = getAttribute("width");
                if (widthStr.equals(""))
                    widthStr = sheet.defaultColumnWidth + "";

                // Only "1" or "true" count; the whole value must match.
                Boolean customWidth = getAttribute("customWidth").matches("1|true");
                Boolean isHidden    = getAttribute("hidden").matches("1|true");
                // min and max are one-based; max is capped at MAX_COLUMN + 1 and min raised to at
                // least 1.
                int     right       = Math.min(Integer.parseInt(getAttribute("max")), Anchor.MAX_COLUMN + 1);
                int     left        = Math.max(Integer.parseInt(getAttribute("min")), 1);

                // A reversed span is skipped.
                if (left > right)
                    return;

                // Every column in the span gets the same style object.
                if (!styleIndex.equals(""))
                {
                    Style cs = cellStyles.getStyle
                        (Integer.parseInt(styleIndex));
                    // Example: min 2 and max 4 style zero-based columns 1 through 3.
                    for (int i=left-1; i<right; i++)
                        sheet.setColumnStyle(i, cs);
                }

                // A width is stored only when it is custom or hidden; otherwise the column keeps
                // the default.
                if (customWidth || isHidden)
                {
                    double[] dval = {0};
                    // An unparsable width ends handling of this element without storing a width.
                    if (!ExcelFormatUtils.tryParseDouble(widthStr, dval))
                        return;

                    // right - left + 1 columns, starting at zero-based left - 1.
                    sheet.setColumnWidth(left-1, right-left+1,
                                        dval[0], customWidth, isHidden);
                }
            }
            else if (name.equals("row"))
            {
                // r is one-based; an absent r makes parseInt throw.
                currentRow        = Integer.parseInt(getAttribute("r")) - 1;
                if (currentRow < 0 || currentRow > Anchor.MAX_ROW)
                    throw new SpreadsheetException(503, "Invalid row index. Valid values are 1-1048576.");
                // A missing height uses the sheet's default height.
                String height     = getAttribute("ht");
                if (height.equals(""))
                    height = sheet.defaultRowHeight + "";
                String  styleIndex = getAttribute("s");
                boolean isHidden    = getAttribute("hidden").matches("1|true");
                boolean customHeight= getAttribute("customHeight").matches("1|true");
                String  customFormat= getAttribute("customFormat");

                // A height is stored only when it is custom or hidden.
                if (customHeight || isHidden)
                {
                    double[] dval = {0};
                    if (ExcelFormatUtils.tryParseDouble(height, dval))
                        sheet.setRowHeight
                            (currentRow, 1, dval[0],
                                customHeight, isHidden);
                }

                // The row style is applied only when customFormat is set and a style index is
                // given.
                if (customFormat.matches("1|true") && !styleIndex.equals(""))
                {
                    // The row style is actually a complex object that will
                    // bring in the font, size, borders etc.
                    Style objectStyle = cellStyles.getStyle
                        (Integer.parseInt(styleIndex));
                    sheet.setRowStyle(currentRow, objectStyle);
                }
            }
            else if (name.equals("sheetFormatPr"))
            {
                // Stop isolation from continuing.
                stopIsolation();

                // Set the defaults for the worksheet.
                String defaultRowHeight      = getAttribute("defaultRowHeight");
                // Unparsable defaults are ignored.
                if (!defaultRowHeight.equals(""))
                {
                    double[] dval = {0};
                    if (ExcelFormatUtils.tryParseDouble(defaultRowHeight, dval))
                        sheet.defaultRowHeight = dval[0];
                }

                // An unparsable column default ends the handler early.
                String defaultColumnWidth    = getAttribute("defaultColWidth");
                if (!defaultColumnWidth.equals(""))
                {
                    double[] dval = {0};
                    if (!ExcelFormatUtils.tryParseDouble(defaultColumnWidth, dval))
                        return;
                    sheet.defaultColumnWidth = dval[0];
                }
            }
            else if  (name.equals("mergeCell"))
            {
                // The ref is parsed into a new anchor.
                String          range          = getAttribute("ref");
                Anchor       keepRange      = new Anchor(0, 0);

                Anchor.parse
                    (range, keepRange);

                // Anchor types: 3 covers the whole sheet, 2 spans all columns (whole rows), 1
                // spans all rows (whole columns); anything else stays a block.
                if (keepRange.left == 0 && keepRange.right == Anchor.MAX_COLUMN &&
                    keepRange.bottom == Anchor.MAX_ROW && keepRange.top == 0)
                    keepRange.type = 3;
                else if (keepRange.left == 0 && keepRange.right == Anchor.MAX_COLUMN)
                    keepRange.type = 2;
                else if (keepRange.bottom == Anchor.MAX_ROW && keepRange.top == 0)
                    keepRange.type = 1;

                // Added directly, without the checks merge would do.
                sheet.mergedRanges.add(keepRange);
            }
            else if (name.equals("f"))    // Formula.
            {
                // t="shared" with an si marks one cell of a shared formula.
                String type = getAttribute("t");
                String si   = getAttribute("si");
                // Reset for every f element, so a plain formula is never linked to a previous si.
                sharedFormulaIndex = -1;

                if (type.equals("shared") && si.length() > 0)
                    sharedFormulaIndex = Integer.parseInt(si);
            }
            else if (name.equals("sheetView"))
            {
                // Only an explicit "0" turns grid lines off; the flag is never turned back on
                // here.
                if (getAttribute("showGridLines").equals("0"))
                    showGridLines = false;
            }
            else if (name.equals("worksheet"))
            {
                // The worksheet element is recorded first, so writeXml's collected mode replays it
                // at the start; writeXml adds the closing tag itself.
                elements.add(new SheetPart(name, getElementXml()));
            }
            else if (name.equals("sheetData"))
            {
                // Empty placeholder marking where writeXml puts the freshly built sheetData.
                elements.add(new SheetPart(name, ""));
            }
            else if (name.equals("rPh"))
            {
                // Phonetic runs hold t elements whose text must not join the cell text.
                inRichText = 1;
            }
            else if (name.equals("autoFilter") ||
                name.equals("cellWatches") ||
                name.equals("colBreaks") ||
                name.equals("cols") ||
                name.equals("conditionalFormatting") ||
                name.equals("controls") ||
                name.equals("customProperties") ||
                name.equals("customSheetViews") ||
                name.equals("dataConsolidate") ||
                name.equals("dataValidations") ||
                name.equals("drawing") ||
                name.equals("drawingHF") ||
                name.equals("headerFooter") ||
                name.equals("hyperlinks") ||
                name.equals("ignoredErrors") ||
                name.equals("legacyDrawing") ||
                name.equals("legacyDrawingHF") ||
                name.equals("mergeCells") ||
                name.equals("oleObjects") ||
                name.equals("pageMargins") ||
                name.equals("pageSetup") ||
                name.equals("phoneticPr") ||
                name.equals("picture") ||
                name.equals("printOptions") ||
                name.equals("protectedRanges") ||
                name.equals("rowBreaks") ||
                name.equals("scenarios") ||
                name.equals("sheetCalcPr") ||
                name.equals("sheetPr") ||
                name.equals("sheetProtection") ||
                name.equals("sheetViews") ||
                name.equals("sortState") ||
                name.equals("tableParts") ||
                name.equals("webPublishItems"))
            {
                // Isolation of kept elements stops here.
                stopIsolation();
            }
        }

        /**
         * Handles each end tag: takes the value text, sets formulas and links shared formulas,
         * stores the finished cell with its type, text and style, adds t text, and keeps the raw
         * XML of the listed top-level elements for writeXml.
         */
        @Override
        protected void endElement(String uri, String name, String rawName, boolean empty)
        {
            // The value text replaces whatever was collected for the cell.
            if (name.equals("v")) // Value
            {
                text = getText();
            }
            else if (name.equals("f"))    // Formula.
            {
                // The shared formula's parsed expression, looked up or stored by si.
                Expression af       = null;
                // Formula text is unescaped before being given to the engine.
                String       formula  = ExcelFormatUtils.unescapeXml(getText());

                // An empty f (a follower of a shared formula) sets no formula text.
                if (formula.length() > 0)
                {
                    sheet.formulas.setCellDisplay
                        (sheet.sheetIndex, currentRow, currentColumn, formula);

                }

                // Links the cells of a shared formula through sharedFormulas.
                if (sharedFormulaIndex > -1)
                {
                    // The cell that carries the text defines the shared formula; its parsed
                    // expression is stored under si.
                    if (formula.length() > 0)
                    {
                        // Any failure while reading the expression leaves no entry for this si, so
                        // followers get no formula.
                        try
                        {
                            af = sheet.formulas.getCellExpression
                                (sheet.sheetIndex, currentRow, currentColumn);
                            SystemUtils.mapPut
                                (sharedFormulas, Integer.valueOf(sharedFormulaIndex), af);
                        }
                        catch(Exception e) { }
                    }
                    else
                    {
                        // A follower cell reuses the expression stored under its si; an si never
                        // stored leaves the cell without a formula.
                        af = (Expression)SystemUtils.mapGet
                            (sharedFormulas, Integer.valueOf(sharedFormulaIndex));
                        if (af != null)
                            sheet.formulas.setCellExpression
                                (sheet.sheetIndex, currentRow, currentColumn, af);
                    }
                }
            }
            else if (name.equals("c"))    // Cell.
            {
                // Ends any open phonetic run along with the cell.
                inRichText = 0;
                // Saved attributes are used because the start tag's attributes are no longer
                // current here.
                String cellRef      = getSavedAttribute("r");
                String styleIndex   = getSavedAttribute("s");
                String cellType     = getSavedAttribute("t");

                if (!cellRef.equals(""))
                {
                    // Type code 0 means the value text is an index into the shared string table.
                    int t = ExcelFormatUtils.cellTypeFromName(cellType);

                    // Get the shared string.
                    if (t == 0)
                        text = sharedStrings.getString(Integer.parseInt(text));

                    // The type is set before the text so setCellText stores the text under it.
                    sheet.setCellType(currentRow, currentColumn, t);

                    // A cell without text keeps only its type and style.
                    if (!text.equals(""))
                    {
                        // Shared strings come from the table as they are; other text is unescaped.
                        if (t != 0)
                            text = ExcelFormatUtils.unescapeXml(text);
                        sheet.setCellText
                            (currentRow, currentColumn, text);
                    }

                    // Be sure to add the style if one is defined.
                    if (!styleIndex.equals(""))
                    {
                        // The style index is looked up in the workbook style sheet.
                        Style cellStyle = cellStyles.getStyle
                            (Integer.parseInt(styleIndex));
                        sheet.setCellStyle
                            (currentRow, currentColumn, cellStyle);
                    }
                }
            }
            else if (name.equals("rPh"))
            {
                // Leaves the phonetic run; t text adds to the cell again.
                inRichText = 0;
            }
            else if (name.equals("t"))
            {
                // Adds text from t elements, as in inline strings, outside phonetic runs.
                if (inRichText != 1)
                    text = text + getText();
            }
            else if (name.equals("autoFilter") ||
                name.equals("dimension") ||
                name.equals("cellWatches") ||
                name.equals("colBreaks") ||
                name.equals("cols") ||
                name.equals("conditionalFormatting") ||
                name.equals("controls") ||
                name.equals("customProperties") ||
                name.equals("customSheetViews") ||
                name.equals("dataConsolidate") ||
                name.equals("dataValidations") ||
                name.equals("drawing") ||
                name.equals("drawingHF") ||
                name.equals("headerFooter") ||
                name.equals("hyperlinks") ||
                name.equals("ignoredErrors") ||
                name.equals("legacyDrawing") ||
                name.equals("legacyDrawingHF") ||
                name.equals("mergeCells") ||
                name.equals("oleObjects") ||
                name.equals("pageMargins") ||
                name.equals("pageSetup") ||
                name.equals("phoneticPr") ||
                name.equals("picture") ||
                name.equals("printOptions") ||
                name.equals("protectedRanges") ||
                name.equals("rowBreaks") ||
                name.equals("scenarios") ||
                name.equals("sheetCalcPr") ||
                name.equals("sheetFormatPr") ||
                name.equals("sheetPr") ||
                name.equals("sheetProtection") ||
                name.equals("sheetViews") ||
                name.equals("sortState") ||
                name.equals("tableParts") ||
                name.equals("webPublishItems"))
            {
                // The raw XML of these elements is kept so writeXml can put them back unchanged;
                // only the worksheet's own children, not those of extLst or customSheetView.
                if (getDepth() == 1)
                elements.add
                    (new SheetPart(name, getElementXml()));

                // For the pageSetup tag we need to collect the details. These are written when the elements are not output as collected.
                if (name.equals("pageSetup"))
                {
                    // Kept so buildPageSetup can rebuild the element, with the new r:id, when
                    // writing.
                    blackAndWhite      = getSavedAttribute("blackAndWhite");
                    cellComments       = getSavedAttribute("cellComments");
                    copies             = getSavedAttribute("copies");
                    draft              = getSavedAttribute("draft");
                    errors             = getSavedAttribute("errors");
                    firstPageNumber    = getSavedAttribute("firstPageNumber");
                    fitToHeight        = getSavedAttribute("fitToHeight");
                    fitToWidth         = getSavedAttribute("fitToWidth");
                    horizontalDpi      = getSavedAttribute("horizontalDpi");
                    orientation        = getSavedAttribute("orientation");
                    pageOrder          = getSavedAttribute("pageOrder");
                    paperHeight        = getSavedAttribute("paperHeight");
                    paperSize          = getSavedAttribute("paperSize");
                    paperWidth         = getSavedAttribute("paperWidth");
                    scale              = getSavedAttribute("scale");
                    useFirstPageNumber = getSavedAttribute("useFirstPageNumber");
                    usePrinterDefaults = getSavedAttribute("usePrinterDefaults");
                    verticalDpi        = getSavedAttribute("verticalDpi");
                }
            }
        }

        /**
         * Writes the full worksheet XML into buffer. sheetData and mergeCells are built up front,
         * and sheetData's extent fills the dimension. With outputParts and kept elements, the
         * loaded elements are replayed in order, with the generated parts substituted; otherwise a
         * fixed sequence is written with default page margins.
         */
        public void writeXml(StringBuffer buffer, boolean outputParts)
        {
            // Filled by buildSheetData with the extent of the cells it visits.
            String[]    sheetDataRange    = {""};
            // Built first so the dimension below can use its extent.
            String      sheetData         = buildSheetData(sheetDataRange);
            String      sheetDimension    = "  <dimension ref=\"" +
                                          sheetDataRange[0] + "\" />";
            // Empty when the sheet has no merged ranges.
            String      mergeCells        = buildMergeCells();

            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");

            // Replays the loaded elements; sheetViews and sheetFormatPr are replayed as loaded
            // here, so selection, grid-line and default size changes are written only in the other
            // mode.
            if (outputParts && elements.size() > 0)
            {
                // The comments' drawing goes where the loaded one was, else before the first element
                // the schema puts after it. legacyDrawingHF is dropped, as its VML part is not kept.
                String legacyDrawing = sheet.getCommentCount() == 0 ? "" : ExcelFormatUtils.fillTemplate
                    ("<legacyDrawing xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" r:id=\"{0}\"/>",
                     sheet.getLegacyDrawingRelId());

                // Columns and merged ranges the source sheet had no element for go where the schema
                // puts them: cols before sheetData, mergeCells before the first element that follows it.
                String cols = getPartXml("cols").equals("") ? buildCols() : "";
                // Set only when the loaded sheet had no mergeCells element; otherwise the
                // generated one replaces it in place below.
                String merges = getPartXml("mergeCells").equals("") ? mergeCells : "";

                // Write out the collected elements into the XML.
                for (int i=0; i<elements.size(); i++)
                {
                    // Elements are in the order they were read.
                    SheetPart element  = (SheetPart)elements.get(i);
                    String tagName     = element.getName();

                    // Generated cols go just before sheetData when the loaded sheet had none.
                    if (tagName.equals("sheetData"))
                    {
                        buffer.append(cols);
                        cols = "";
                    }
                    // Pending merged ranges go before the first of these elements, which follow
                    // mergeCells.
                    if (" phoneticPr conditionalFormatting dataValidations hyperlinks printOptions pageMargins pageSetup headerFooter rowBreaks colBreaks customProperties cellWatches ignoredErrors drawing "
                        .contains(" " + tagName + " "))
                    {
                        buffer.append(merges);
                        merges = "";
                    }
                    // The new legacy drawing, after any pending merged ranges, goes before the
                    // first of these, taking the place of a loaded legacyDrawing.
                    if (" legacyDrawing legacyDrawingHF drawingHF picture oleObjects controls webPublishItems tableParts "
                        .contains(" " + tagName + " "))
                    {
                        buffer.append(merges).append(legacyDrawing);
                        merges = "";
                        legacyDrawing = "";
                    }

                    // Substitute the newly generated SheetData, Dimension, MergeCells, cols and
                    // pageSetup (whose r:id writeRelationships gives) elements for the collected ones.
                    if (tagName.equals("sheetData"))
                        buffer.append(sheetData);
                    else if (tagName.equals("dimension"))
                        buffer.append(sheetDimension);
                    else if (tagName.equals("mergeCells"))
                        buffer.append(mergeCells);
                    else if (tagName.equals("cols"))
                        buffer.append(buildCols());
                    else if (tagName.equals("pageSetup"))
                        buffer.append(buildPageSetup());
                    else if (!tagName.startsWith("legacyDrawing"))
                        buffer.append(element.getContent());
                }
                // Whatever is still pending goes at the end: merged ranges first, then the legacy
                // drawing.
                buffer.append(merges).append(legacyDrawing);
            }
            else    // Isolate elements just the way we need them.
            {
                // Write the element preamble;
                buffer.append("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");

                // The loaded sheetPr is written as it was, or nothing.
                buffer.append(getPartXml("sheetPr"));
                buffer.append(sheetDimension);
                writeSheetViews(buffer);
                writeSheetFormat(buffer);
                buffer.append(buildCols());
                buffer.append(sheetData);
                buffer.append(getPartXml("sheetProtection"));
                buffer.append(mergeCells);
                buffer.append(getPartXml("printOptions"));

                // Loaded margins are kept; otherwise default margins are written.
                String pageSetup = getPartXml("pageMargins");
                if (StringUtils.isNullOrEmpty(pageSetup))
                {
                    buffer.append("  <pageMargins left=\"0.7\" ");
                    buffer.append("right=\"0.7\" ");
                    buffer.append("top=\"0.75\" ");
                    buffer.append("bottom=\"0.75\" ");
                    buffer.append("header=\"0.3\" ");
                    buffer.append("footer=\"0.3\" ");
                    buffer.append("/>");
                }
                else
                    buffer.append(pageSetup);

                // Empty unless a pageSetup element was loaded.
                buffer.append(buildPageSetup());
                buffer.append(getPartXml("headerFooter"));

                // Needs legacyDrawingRelId from writeRelationships.
                if (sheet.getCommentCount() > 0)
                    buffer.append(ExcelFormatUtils.fillTemplate
                        ("<legacyDrawing r:id=\"{0}\"/>",
                         sheet.getLegacyDrawingRelId()));
            }

            // Write the element epilog.
            buffer.append("</worksheet>");
        }

        /**
         * Copies the grid-line flag and the page setup attributes, and appends this parser's
         * SheetPart records to the destination's list, sharing the objects. The printer link id
         * and shared formulas are not copied.
         */
        public void copyTo (SheetXml destination)
        {
            destination.showGridLines           = showGridLines;
            destination.blackAndWhite           = blackAndWhite;
            destination.cellComments            = cellComments;
            destination.copies                  = copies;
            destination.draft                   = draft;
            destination.errors                  = errors;
            destination.firstPageNumber         = firstPageNumber;
            destination.fitToHeight             = fitToHeight;
            destination.fitToWidth              = fitToWidth;
            destination.horizontalDpi           = horizontalDpi;
            destination.orientation             = orientation;
            destination.pageOrder               = pageOrder;
            destination.paperHeight             = paperHeight;
            destination.paperSize               = paperSize;
            destination.paperWidth              = paperWidth;
            destination.scale                   = scale;
            destination.useFirstPageNumber      = useFirstPageNumber;
            destination.usePrinterDefaults      = usePrinterDefaults;
            destination.verticalDpi             = verticalDpi;

            // Copy the sheet elements to the new location.
            for (int i=0; i<elements.size(); i++)
                destination.elements.add(elements.get(i));
        }

        /**
         * Set by writeRelationships before writing, so buildPageSetup can reference the printer
         * settings part.
         */
        public void setPrinterRelId(String value)
        {
            this.printerRelId = value;
        }

        /**
         * Builds the sheetData XML by walking the value-type store, so only cells with a type
         * entry appear. A row element opens at each new row index, with the row's style, height
         * and hidden flag. Each cell is written if it has text, a style or a formula.
         * rangeReference gets the extent of every visited cell, written cells or not, or "A1" when
         * there are none.
         */
        private String buildSheetData(String[] rangeReference)
        {
            // -1 means no row element is open yet.
            int      lastRow    = -1;
            int      first      = Integer.MAX_VALUE;
            int      last       = -1;
            int      left       = Integer.MAX_VALUE;
            int      right      = -1;
            String  rowIndex   = null;
            Object[] values     = {null};
            int[]   row        = {0};
            int[]   column     = {0};
            // Column letters cached by index for the current column count; built once, at the
            // first cell.
            Vector   letters    = new Vector();
            SheetEngine   fe         = this.sheet.formulas;
            StringBuffer buffer     = new StringBuffer();

            buffer.append("  <sheetData>");
            // The full scan visits entries in row order, which the row handling below relies on.
            sheet.valueTypes.beginFullScan();

            // Traverse the worksheet collections and save just the used cells.
            while (sheet.valueTypes.next(row, column, values))
            {
                // Built lazily so an empty sheet does no work.
                if (letters.size() == 0)
                {
                    for (int c=0;
                             c<this.sheet.getColumnCount(); c++)
                        letters.add(c, ExcelFormatUtils.indexToColumnLetters(c));
                }

                // A change of row closes the previous row element and opens a new one.
                if (row[0] != lastRow)
                {
                    rowIndex = "" + (row[0] + 1);

                    // No closing tag before the first row.
                    if (lastRow >= 0)
                        buffer.append("</row>");

                    // Save the row oriented information.
                    buffer.append("<row r=\"").append(rowIndex).append("\"");

                    // Get the row style and height.
                    Style rowStyle = sheet.layout.getRowStyle(row[0]);
                    // -1 when the row has no layout.
                    double rowHeight = sheet.layout.getRowHeight(row[0]);
                    boolean isHidden = false;

                    // Get the info object for the layout data.
                    Layout.RowInfo inf =
                        sheet.layout.getRowLayout(row[0]);
                    // The layout's own height and hidden flag are used when a row layout exists.
                    if (inf != null)
                    {
                        rowHeight = inf.height;
                        isHidden  = inf.hidden;
                    }

                    // The row style is added to the style sheet, and its index written with
                    // customFormat.
                    if (rowStyle != null)
                        buffer.append
                            (ExcelFormatUtils.fillTemplate(" s=\"{0}\"  customFormat=\"1\"",
                                Integer.valueOf(cellStyles.addStyle(rowStyle))));
                    // -1 (unset) writes no height.
                    if (rowHeight + 1.0 != 0)
                        buffer.append
                            (ExcelFormatUtils.fillTemplate(" ht=\"{0}\"  customHeight=\"1\"",
                             Double.valueOf(rowHeight)));
                    // Hidden rows carry hidden="1".
                    if (isHidden)
                        buffer.append(" hidden=\"1\"");

                    buffer.append(">");

                    // Later cells in this row reuse the open element.
                    lastRow = row[0];
                }

                // Get a display cell style object for the cell.
                String contents = (String)
                    sheet.cellValues.get(row[0], column[0]);

                // The style to write: an empty cell uses only its own entries, a cell with text
                // uses resolved ones.
                Style cellStyle = null;
                // An empty cell writes a style only when it has its own format or border.
                if (StringUtils.isNullOrEmpty(contents))
                {
                    cellStyle = sheet.getStyle(row[0], column[0]);
                }
                else
                {
                    // A cell with text always gets a Style, built from its resolved format and
                    // border.
                    CellFormat cf = sheet.resolveCellFormat(row[0], column[0]);
                    BorderFormat bf = sheet.resolveBorderStyle
                                                (row[0], column[0]);
                    cellStyle = new Style(cf, bf);
                }

                // Get the formula if there is one.
                String expression = fe.getCellFormula
                    (sheet.sheetIndex, row[0], column[0]);

                // Skip cells that serve no purpose.
                if (contents != null || cellStyle != null ||
                    expression != null)
                {
                    // Start the cell element.
                    buffer.append("<c r=\"").append(letters.get(column[0])).append(rowIndex).append("\"");

                    // Now write the style index if there is one.
                    if (cellStyle != null)
                    {
                        // addStyle returns the style's index in the workbook style sheet.
                        int styleIndex = cellStyles.addStyle(cellStyle);
                        // Index 0 is never written, since it is the default a missing s attribute
                        // means.
                        if (styleIndex > 0)
                            buffer.append(" s=\"").append(styleIndex).append("\"");
                    }

                    // Put out the cell type.
                    if (contents == null && expression == null)
                    {
                        // Close the element.
                        buffer.append("/>");
                    }
                    else
                    {
                        // The values array was populated while traversing the collections.
                        int type = (Integer)values[0];
                        // Type 1 writes no t attribute; other codes are named by cellTypeToName.
                        if (type != 1)
                            buffer.append(" t=\"").append(ExcelFormatUtils.cellTypeToName(type)).append("\">");
                        else
                            buffer.append(">");

                        // The formula is escaped for XML.
                        if (expression != null)
                        {
                            buffer.append(" <f>").append(ExcelFormatUtils.escapeXml(expression)).append("</f>");
                            // A formula without stored text gets an empty v element.
                            if (contents == null)
                                buffer.append("<v/>");
                        }

                        // Type 0 text goes through the shared string table and is written as its
                        // index; type 5 is written inline; other types write the text as is.
                        if (contents != null)
                        {
                            String text;

                            // If it was a shared string then save it in that collection.
                            if (type == 0)
                                text = sharedStrings.addString(contents) + "";
                            else
                                text = contents;

                            // Inline strings use is/t with the original text.
                            if (type != 5)
                                buffer.append("<v>").append(ExcelFormatUtils.escapeXml(text)).append("</v>");
                            else
                                buffer.append("<is><t>").append(ExcelFormatUtils.escapeXml(contents)).append("</t></is>");
                        }

                        // Closes a cell that has text or a formula.
                        buffer.append("</c>");
                    }
                }

                // Adjust the high low range for the worksheet.
                if (row[0] < first)
                    first = row[0];
                // The extent counts every visited cell, written or not.
                if (row[0] > last)
                    last = row[0];
                if (column[0] < left)
                    left = column[0];
                if (column[0] > right)
                    right = column[0];
            }

            // If needed terminate the row element.
            if (lastRow >= 0)
                buffer.append("</row>");

            // Return the range reference.
            if (last >= 0 && right >= 0)
            {
                // Extent from the lowest to the highest row and column seen.
                rangeReference[0] = ExcelFormatUtils.toRangeReference
                    (first, left, last, right);
            }
            else // They must have deleted everything, display A1.
            {
                // With nothing visited, the dimension is just A1.
                rangeReference[0] = "A1";
            }

            // Close the sheetData element.
            buffer.append("  </sheetData>");

            // The dimension extent was already written to rangeReference.
            return buffer.toString();
        }

        /**
         * Builds the cols element from the column layouts, joining runs of adjacent columns with
         * identical settings into one col element. Example: columns 0 and 1 at width 20 and column
         * 3 at width 20 give min 1 max 2, then min 4 max 4, because the gap at 2 breaks the run.
         * Returns "" when no column has a layout.
         */
        private String buildCols()
        {
            // Collects the finished col elements.
            StringBuffer    buffer           = new StringBuffer();
            String          widthStr         = "";
            // One-based first column of the run being built.
            int             currentIndex     = 0;
            // Settings text of the current run; "" until the first column is read.
            String          currentSettings  = "";
            // Zero-based index of the previous column read, used to find gaps.
            int             lastColumn       = -1;

            int[]      column  =
            {
                0
            };
            // Holder for the layout entry returned by the scan.
            Layout.ColumnInfo[] inf = new Layout.ColumnInfo[1];

            // Walks the column layouts through the shared cursor, reset first.
            Layout layout = sheet.layout;
            layout.setScanIndex (0);
            // Scan type 1 returns only columns that have a layout entry.
            while (layout.nextEntry(column, inf, 1))
            {
                // The style written for this column; stays null when it has neither format nor
                // border.
                Style style = null;
                // A column with a format or a border gets a style index.
                if (inf[0].borderStyle != null || inf[0].cellFormat != null)
                    style = new Style(inf[0].cellFormat, inf[0].borderStyle);

                // Determine if a new cols section needs to be written.
                String styleIndex = "";
                String isHidden     = "";
                String isCustom     = "";

                // The style is added to the style sheet to get its index.
                if (style != null)
                {
                    int styleID = cellStyles.addStyle
                        (style);
                    // Index 0 is the default and is not written.
                    if (styleID != 0)
                        styleIndex = " style=\"" + styleID + "\"";
                }

                // -1 (unset) writes the default width without customWidth.
                double value = inf[0].width;
                if (value + 1.0 == 0)
                    value = sheet.defaultColumnWidth;
                else
                    isCustom = " customWidth=\"1\" ";

                // Hidden columns carry hidden="1".
                if (inf[0].hidden)
                    isHidden = " hidden=\"1\"";

                // The width is written in characters.
                widthStr = " width=\"" + value + "\"";

                // Write the element.
                String test = widthStr + styleIndex + isHidden + isCustom;
                // A change of settings or a gap closes the current run, unless no run has started.
                if ((!test.equals(currentSettings) || column[0] != lastColumn + 1) &&
                    !currentSettings.equals(""))
                {
                    // max is the one-based number of the last column of the run.
                    buffer.append(ExcelFormatUtils.fillTemplate("<col min=\"{0}\" max=\"{1}\"" + currentSettings + " />",
                            Integer.valueOf(currentIndex),
                            Integer.valueOf(lastColumn + 1)));

                    // Reset the current index and settings.
                    currentIndex = column[0] + 1;
                    // The run that just ended is replaced by one starting at this column.
                    currentSettings = test;
                }
                else if (!test.equals(currentSettings))
                {
                    // The first column read starts the first run.
                    currentIndex    = column[0] + 1;
                    currentSettings = test;
                }

                // If there were no changes to the next column then
                // wait until they change before writing it.
                lastColumn = column[0];
            }

            // If there was some left over, write it out.
            if (!currentSettings.equals(""))
            {
                // The last run is written after the scan.
                buffer.append(ExcelFormatUtils.fillTemplate("<col min=\"{0}\" max=\"{1}\"" + currentSettings + " />",
                                     Integer.valueOf(currentIndex),
                                     Integer.valueOf(lastColumn + 1)));
            }

            // Returns "" so callers can tell no column has a layout.
            if (!buffer.toString().equals(""))
                return "<cols>" + buffer.toString() + "</cols>";
            else
                return "";
        }

        /**
         * Builds mergeCells with a count and one mergeCell per range, or "" when there are none.
         */
        private String buildMergeCells()
        {
            StringBuffer      buffer = new StringBuffer();
            // The count attribute matches the number of mergeCell elements written.
            int         count = sheet.mergedRanges.size();

            // Write out the mergedRanges if there are any.
            if (count > 0)
            {
                // The count attribute tells readers how many mergeCell children follow.
                buffer.append("<mergeCells count=\"" + count + "\">");

                for (int i=0; i<count; i++)
                    buffer.append
                        ("<mergeCell ref=\"" +
                            sheet.mergedRanges.get(i).toReference() + "\" />");

                buffer.append("</mergeCells>");
            }

            return buffer.toString();
        }

        /**
         * Rebuilds pageSetup from the collected attributes, writing only non-empty ones, plus r:id
         * when a printer link id is set. Nothing is written unless a pageSetup element was loaded,
         * even when printer settings exist.
         */
        public String buildPageSetup()
        {
            StringBuffer  buffer = new StringBuffer();

            // Write out the page setup.
            if (getPartXml("pageSetup").length() > 0)
            {
                // Attributes follow in the order below; only non-empty ones are added.
                buffer.append("<pageSetup");

                if (!StringUtils.isNullOrEmpty(blackAndWhite))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" blackAndWhite=\"{0}\"", blackAndWhite));
                if (!StringUtils.isNullOrEmpty(cellComments))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" cellComments=\"{0}\"", cellComments));
                if (!StringUtils.isNullOrEmpty(copies))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" copies=\"{0}\"", copies));
                if (!StringUtils.isNullOrEmpty(draft))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" draft=\"{0}\"", draft));
                if (!StringUtils.isNullOrEmpty(errors))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" errors=\"{0}\"", errors));
                if (!StringUtils.isNullOrEmpty(firstPageNumber))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" firstPageNumber=\"{0}\"", firstPageNumber));
                if (!StringUtils.isNullOrEmpty(fitToHeight))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" fitToHeight=\"{0}\"", fitToHeight));
                if (!StringUtils.isNullOrEmpty(fitToWidth))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" fitToWidth=\"{0}\"", fitToWidth));
                if (!StringUtils.isNullOrEmpty(horizontalDpi))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" horizontalDpi=\"{0}\"", horizontalDpi));
                // r:id points to the printer settings link from writeRelationships.
                if (!StringUtils.isNullOrEmpty(printerRelId))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" r:id=\"{0}\"", printerRelId));
                if (!StringUtils.isNullOrEmpty(orientation))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" orientation=\"{0}\"", orientation));
                if (!StringUtils.isNullOrEmpty(pageOrder))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" pageOrder=\"{0}\"", pageOrder));
                if (!StringUtils.isNullOrEmpty(paperHeight))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" paperHeight=\"{0}\"", paperHeight));
                if (!StringUtils.isNullOrEmpty(paperSize))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" paperSize=\"{0}\"", paperSize));
                if (!StringUtils.isNullOrEmpty(paperWidth))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" paperWidth=\"{0}\"", paperWidth));
                if (!StringUtils.isNullOrEmpty(scale))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" scale=\"{0}\"", scale));
                if (!StringUtils.isNullOrEmpty(useFirstPageNumber))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" useFirstPageNumber=\"{0}\"", useFirstPageNumber));
                if (!StringUtils.isNullOrEmpty(usePrinterDefaults))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" usePrinterDefaults=\"{0}\"", usePrinterDefaults));
                if (!StringUtils.isNullOrEmpty(verticalDpi))
                    buffer.append(ExcelFormatUtils.fillTemplate
                        (" verticalDpi=\"{0}\"", verticalDpi));

                // Empty element; pageSetup has no children here.
                buffer.append("/>");
            }

            return buffer.toString();
        }

        /**
         * Writes sheetViews with the grid-line flag and, when a selection exists, a frozen pane
         * split at the selection cell. Example: selection row 1, column 0 gives ySplit="1" with
         * topLeftCell A2 and no xSplit.
         */
        private void writeSheetViews(StringBuffer buffer)
        {
            buffer.append("  <sheetViews>");
            buffer.append("<sheetView");

            // Only a hidden grid is written; showing it is the default.
            if (!showGridLines)
                buffer.append(" showGridLines=\"0\"");
            buffer.append(" workbookViewId=\"0\">");

            String xSplitText = "";
            String ySplitText = "";

            // Column 0 writes no xSplit.
            if (sheet.selection.left > 0)
                xSplitText = ExcelFormatUtils.fillTemplate
                    (" xSplit=\"{0}\"", Integer.valueOf(sheet.selection.left));
            if (sheet.selection.top > 0)
                ySplitText = ExcelFormatUtils.fillTemplate
                    (" ySplit=\"{0}\"", Integer.valueOf(sheet.selection.top));

            // An EMPTY selection writes no pane.
            if (!sheet.selection.isEmpty())
            {
                buffer.append
                    (ExcelFormatUtils.fillTemplate("<pane " + xSplitText + ySplitText +
                        " topLeftCell=\"{0}\" state=\"frozen\"/>",
                        sheet.selection.toReference()));
            }

            buffer.append("</sheetView>");
            buffer.append("  </sheetViews>");
        }

        /**
         * Writes the default column width and row height.
         */
        private void writeSheetFormat(StringBuffer buffer)
        {
            buffer.append("  <sheetFormatPr ");
            buffer.append(" defaultColWidth=\"" + sheet.defaultColumnWidth + "\"");
            buffer.append(" defaultRowHeight=\"" + sheet.defaultRowHeight + "\"");
            buffer.append("/>");
        }

        /**
         * Returns the content of the first kept element with that name, or "" when none was kept.
         */
        public String getPartXml(String name)
        {
            for(int i=0; i<elements.size(); i++)
            {
                SheetPart part = (SheetPart)elements.get(i);
                if (part.getName().equals(name))
                    return part.getContent();
            }

            return "";
        }

        /**
         * @exclude
         * Stores basic information about the XML element, such as name (Start and end tag) and raw Xml.
         */
        class SheetPart
        {
            /**
             * Local name of the element.
             */
            private String name;
            private String content;

            public SheetPart(String name, String rawXml)
            {
                this.name    = name;
                this.content = rawXml;
            }

            public String getContent()   {return content; }
            public String getName()    {return name;     }
        }
    }

    /*
     * A class for maintaining data placed on rows and columns.
     */
    class Layout
    {
        /**
         * Row and column layouts by index; null entries mean unset, and so do indexes past the
         * end.
         */
        private Vector rowLayouts       = null;
        private Vector columnLayouts    = null;
        /**
         * Value-type objects by row and by column, read by ensureCellStyle and getStyleIndex.
         */
        private Vector rowStyles        = null;
        private Vector columnStyles     = null;
        /**
         * Shared scan cursor for nextEntry; every walk must reset it with setScanIndex first.
         */
        private int    scanIndex         = 0;

        public Layout()
        {
            rowLayouts      = new Vector();
            columnLayouts   = new Vector();
            rowStyles       = new Vector();
            columnStyles    = new Vector();
        }

        public double getRowHeight(int atRow)
        {
            // Indexes past the end report -1 (unset); negative indexes reach Vector.get and throw.
            if (atRow >= rowLayouts.size())
                return -1.0;

            // A null entry also reports -1.
            return rowLayouts.get(atRow) == null ?
                -1.0 : ((RowInfo)rowLayouts.get(atRow)).height;
        }

        /**
         * The row's value-type object, or null when none was set.
         */
        public Object getRowStyleObject(int fromRow)
        {
            if (fromRow >= rowStyles.size())
                return null;

            return rowStyles.get(fromRow);
        }

        /**
         * The row's layout itself, not a copy.
         */
        public RowInfo getRowLayout(int atRow)
        {
            if (atRow >= rowLayouts.size())
                return null;

            return (RowInfo)rowLayouts.get(atRow);
        }

        /**
         * Builds a new Style from the row's format and border, or null when the row has neither.
         */
        public Style getRowStyle(int fromRow)
        {
            // Check the row layouts for the row.
            RowInfo inf = null;
            // Indexes past the end count as no layout.
            if (fromRow < rowLayouts.size())
                inf = (RowInfo)rowLayouts.get(fromRow);
            if (inf == null ||
                (inf.borderStyle == null &&
                 inf.cellFormat == null))
                return null;

            // Return a style object.
            return new Style(inf.cellFormat, inf.borderStyle);
        }

        /**
         * The row's format from its layout, or null when unset.
         */
        public CellFormat getRowCellFormat(int atRow)
        {
            if (atRow >= rowLayouts.size())
                return null;

            RowInfo inf = (RowInfo)rowLayouts.get(atRow);
            return inf == null ? null : inf.cellFormat;
        }

        public BorderFormat getRowBorder(int atRow)
        {
            if (atRow >= rowLayouts.size())
                return null;

            RowInfo inf = (RowInfo)rowLayouts.get(atRow);
            return inf == null ? null : inf.borderStyle;
        }

        /**
         * -1 (unset) past the end or for a null entry.
         */
        public double getColumnWidth(int atColumn)
        {
            if (atColumn >= columnLayouts.size())
                return -1.0;

            return columnLayouts.get(atColumn) == null ?
                -1.0 : ((ColumnInfo)columnLayouts.get(atColumn)).width;
        }

        /**
         * The column's value-type object, or null when none was set.
         */
        public Object getColumnStyleObject(int atColumn)
        {
            if (atColumn >= columnStyles.size())
                return null;

            return columnStyles.get(atColumn);
        }

        /**
         * The column's layout itself, not a copy.
         */
        public ColumnInfo getColumnLayout(int atColumn)
        {
            if (atColumn >= columnLayouts.size())
                return null;

            return (ColumnInfo)columnLayouts.get(atColumn);
        }

        /**
         * The column's format from its layout, or null when unset.
         */
        public CellFormat getColumnCellFormat(int atColumn)
        {
            if (atColumn >= columnLayouts.size())
                return null;

            ColumnInfo inf = (ColumnInfo)columnLayouts.get(atColumn);
            return inf == null ? null : inf.cellFormat;
        }

        /**
         * The column's border from its layout, or null when unset.
         */
        public BorderFormat getColumnBorder(int atColumn)
        {
            if (atColumn >= columnLayouts.size())
                return null;

            ColumnInfo inf = (ColumnInfo)columnLayouts.get(atColumn);
            return inf == null ? null : inf.borderStyle;
        }

        /**
         * Sets height and flags on count rows from atRow, creating row layouts where missing; an
         * existing row's format and border are kept.
         */
        public void setRowHeight(int atRow, int count, double height,
             boolean isCustomHeight, boolean isHidden)
        {
            // Grows the vector to cover the last row set.
            ExcelFormatUtils.ensureVectorSize(rowLayouts, atRow + count);

            for (int i=0; i<count; i++)
            {
                RowInfo info = (RowInfo)rowLayouts.get(atRow + i);

                // Missing entries are created so the height has somewhere to live.
                if (info == null)
                {
                    info = new RowInfo();
                    rowLayouts.setElementAt(info, atRow + i);
                }

                info.customHeight = isCustomHeight;
                info.height = height;
                info.hidden = isHidden;
            }
        }

        /**
         * Stores the same type object for count rows from atRow.
         */
        public void setRowStyleObject (int atRow, int count,
            Object styleObject)
        {
            ExcelFormatUtils.ensureVectorSize(rowStyles, atRow + count);

            for (int i=0; i<count; i++)
                rowStyles.setElementAt(styleObject, atRow + i);
        }

        /**
         * Replaces the whole row layout; null clears it.
         */
        public void setRowLayout (int atRow, RowInfo withRowInfo)
        {
            ExcelFormatUtils.ensureVectorSize(rowLayouts, atRow);
            rowLayouts.setElementAt(withRowInfo, atRow);
        }

        /**
         * Replaces the row's format and border with the style's, creating the layout if needed;
         * height and flags are kept.
         */
        public void setRowStyle (int atRowIndex, Style withStyle)
        {
            // Get the layout struct for the row and reset the value.
            ExcelFormatUtils.ensureVectorSize(rowLayouts, atRowIndex);
            // The existing layout is reused so height and flags survive.
            RowInfo info = (RowInfo)rowLayouts.get(atRowIndex);

            if (info == null)
            {
                info = new RowInfo();
                rowLayouts.setElementAt(info, atRowIndex);
            }

            // Add the style to the row value.
            info.borderStyle = withStyle.getBorderFormat();
            info.cellFormat = withStyle.getCellFormat();
        }

        /**
         * Replaces only the row format; border, height and flags are kept.
         */
        public void setRowCellFormat(int forRow, CellFormat withCellFormat)
        {
            // Get the layout struct for the row and reset the value.
            ExcelFormatUtils.ensureVectorSize(rowLayouts, forRow);
            RowInfo info = (RowInfo)rowLayouts.get(forRow);

            if (info == null)
            {
                info = new RowInfo();
                rowLayouts.setElementAt(info, forRow);
            }

            // Add the format to the row value.
            info.cellFormat = withCellFormat;
        }

        /**
         * Replaces only the row border; format, height and flags are kept.
         */
        public void setRowBorder (int forRow, BorderFormat withBorderStyle)
        {
            // Get the layout struct for the row and reset the value.
            ExcelFormatUtils.ensureVectorSize(rowLayouts, forRow);
            RowInfo info = (RowInfo)rowLayouts.get(forRow);

            if (info == null)
            {
                info = new RowInfo();
                rowLayouts.setElementAt(info, forRow);
            }

            // Add the style to the row value.
            info.borderStyle = withBorderStyle;
        }

        /**
         * Sets width and flags on count columns from atColumn, creating column layouts where
         * missing; an existing column's format and border are kept.
         */
        public void setColumnWidth(int atColumn, int count, double width,
             boolean isCustomWidth, boolean isHidden)
        {
            ExcelFormatUtils.ensureVectorSize
                (columnLayouts, atColumn + count);

            for (int i=0; i<count; i++)
            {
                ColumnInfo info = (ColumnInfo)
                    columnLayouts.get(atColumn + i);

                if (info == null)
                {
                    info = new ColumnInfo();
                    columnLayouts.setElementAt(info, atColumn + i);
                }

                info.customWidth = isCustomWidth;
                info.width = width;
                info.hidden    = isHidden;
            }
        }

        /**
         * Stores the same type object for count columns from forColumn.
         */
        public void setColumnStyleObject (int forColumn, int count,
            Object styleIndex)
        {
            ExcelFormatUtils.ensureVectorSize
                (columnStyles, forColumn + count);

            for (int i=0; i<count; i++)
                columnStyles.setElementAt
                    (styleIndex, forColumn + i);
        }

        /**
         * Replaces the whole column layout; null clears it.
         */
        public void setColumnLayout (int atColumn, ColumnInfo withColumnInfo)
        {
            ExcelFormatUtils.ensureVectorSize(columnLayouts, atColumn);
            columnLayouts.setElementAt(withColumnInfo, atColumn);
        }

        /**
         * Replaces the column's format and border with the style's; width and flags are kept.
         */
        public void setColumnStyle (int atColumn, Style withStyle)
        {
            // Get the layout struct for the column and reset the value.
            ExcelFormatUtils.ensureVectorSize(columnLayouts, atColumn);
            ColumnInfo info = (ColumnInfo)columnLayouts.get(atColumn);

            if (info == null)
            {
                info = new ColumnInfo();
                columnLayouts.setElementAt(info, atColumn);
            }

            // Add the style to the column value.
            info.borderStyle = withStyle.getBorderFormat();
            info.cellFormat = withStyle.getCellFormat();
        }

        /**
         * Replaces only the column format.
         */
        public void setColumnCellFormat (int atColumn, CellFormat withCellFormat)
        {
            // Get the layout struct for the column and reset the value.
            ExcelFormatUtils.ensureVectorSize(columnLayouts, atColumn);
            ColumnInfo info = (ColumnInfo)columnLayouts.get(atColumn);

            if (info == null)
            {
                info = new ColumnInfo();
                columnLayouts.setElementAt(info, atColumn);
            }

            // Add the format to the column value.
            info.cellFormat = withCellFormat;
        }

        /**
         * Replaces only the column border.
         */
        public void setColumnBorder (int forColumn, BorderFormat withBorderStyle)
        {
            // Get the layout struct for the column and reset the value.
            ExcelFormatUtils.ensureVectorSize(columnLayouts, forColumn);
            ColumnInfo info = (ColumnInfo)columnLayouts.get(forColumn);

            if (info == null)
            {
                info = new ColumnInfo();
                columnLayouts.setElementAt(info, forColumn);
            }

            // Add the style to the column value.
            info.borderStyle = withBorderStyle;
        }

        /**
         * Drops row layouts and row type objects at startIndex and beyond. Each call removes from
         * both vectors, and removeSlots stops at each vector's end. Example: 10 layouts and 4 type
         * objects cut at 6 lose layouts 6 to 9 and no type objects.
         */
        public void truncateRows(int startIndex)
        {
            // Removes the tail of the layouts, and from the type objects as many as exist.
            if (rowLayouts.size() > startIndex)
                removeRowSlots(startIndex, rowLayouts.size() - startIndex);
            // Any type objects still past startIndex are removed here.
            if (rowStyles.size() > startIndex)
                removeRowSlots(startIndex, rowStyles.size() - startIndex);
        }

        /**
         * Column counterpart of truncateRows.
         */
        public void truncateColumns(int startIndex)
        {
            if (columnLayouts.size() > startIndex)
                removeColumnSlots(startIndex, columnLayouts.size() - startIndex);
            if (columnStyles.size() > startIndex)
                removeColumnSlots(startIndex, columnStyles.size() - startIndex);
        }

        /**
         * Shifts column layouts and type objects right by count; indexes past the end need no
         * shift.
         */
        public void insertColumnSlots (int beforeColumn, int count)
        {
            insertSlots(columnLayouts, beforeColumn, count);
            insertSlots(columnStyles, beforeColumn, count);
        }

        /**
         * Shifts row layouts and type objects down by count.
         */
        public void insertRowSlots (int beforeRow, int count)
        {
            insertSlots(rowLayouts, beforeRow, count);
            insertSlots(rowStyles, beforeRow, count);
        }

        /**
         * Removes count column slots from both vectors, stopping at each vector's end.
         */
        public void removeColumnSlots (int atColumn, int count)
        {
            removeSlots(columnLayouts, atColumn, count);
            removeSlots(columnStyles, atColumn, count);
        }

        /**
         * Removes count row slots from both vectors, stopping at each vector's end.
         */
        public void removeRowSlots(int atRow, int count)
        {
            removeSlots(rowLayouts, atRow, count);
            removeSlots(rowStyles, atRow, count);
        }

        /**
         * Must be called before a walk with nextEntry, because the cursor is shared by every walk.
         */
        public void setScanIndex (int value)
        {
            scanIndex = value;
        }

        /**
         * Returns the next non-null entry at or after the cursor from one of four vectors: 0 row
         * layouts, 1 column layouts, 2 row type objects, 3 column type objects. The index and
         * value are put in the holders and the cursor moves past the entry. Example: row layouts
         * [null, X, null, Y] from cursor 0 give 1, then 3, then false. Unknown types return false.
         */
        public boolean nextEntry(int[] index, Object[] value, int type)
        {
            Vector compareList = null;
            Object obj      = null;

            // The type code picks which vector is walked.
            if (type == 1)
                compareList = columnLayouts;
            else if (type == 0)
                compareList = rowLayouts;
            else if (type == 3)
                compareList = columnStyles;
            else if (type == 2)
                compareList = rowStyles;
            else
                return false;

            // Loop through the list until a non-null is found.
            while (scanIndex < compareList.size())
            {
                // Null entries are skipped, since they mean unset.
                obj = compareList.get(scanIndex);

                // Stops at the first non-null entry.
                if (obj != null)
                    break;
                scanIndex++;
            }

            // If one was found then update the out variables.
            if (obj != null)
            {
                // Only filled when an entry was found; otherwise the holders keep their old
                // values.
                value[0] = obj;
                index[0] = scanIndex;
                // Moves past the returned entry so the next call finds the one after it.
                scanIndex++;
            }

            // Return boolean to indicate presence of a value.
            return obj != null;
        }

        /**
         * Copies this layout into destination using four walks from index 0. Row and column
         * layouts are copied object by object; type objects are stored as they are. Each walk
         * resets the shared cursor first.
         */
        public void copyTo (Layout destination)
        {
            int[]   index  = {0};
            Object[]values = {null};

            // Copy the row layouts.
            setScanIndex (0);
            // Scan type 0: row layouts.
            while (nextEntry(index, values, 0))
                destination.setRowLayout
                    (index[0], ((RowInfo)values[0]).copy());

            // Copy the column layouts.
            setScanIndex (0);
            // Scan type 1: column layouts.
            while (nextEntry(index, values, 1))
                destination.setColumnLayout
                    (index[0], ((ColumnInfo)values[0]).copy());

            // Copy Row styleObjects.
            setScanIndex (0);
            // Scan type 2: row type objects, stored one index at a time.
            while (nextEntry(index, values, 2))
                destination.setRowStyleObject
                    (index[0], 1, values[0]);

            // Copy Column styleObjects.
            setScanIndex (0);
            // Scan type 3: column type objects.
            while (nextEntry(index, values, 3))
                destination.setColumnStyleObject
                    (index[0], 1, values[0]);
        }

        /**
         * Inserts count null entries at atIndex; at or past the end nothing is inserted, since
         * missing entries already read as unset.
         */
        private void insertSlots(Vector intoVector, int atIndex, int count)
        {
            // Inserting at atIndex pushes the later entries on by count.
            if (atIndex < intoVector.size())
            {
                for (int i=0; i<count; i++)
                    intoVector.insertElementAt(null, atIndex);
            }
        }

        /**
         * Removes up to count entries at atIndex; the bound in the loop stops when the vector runs
         * out.
         */
        private void removeSlots(Vector fromVector,
              int atIndex, int count)
        {
            if (atIndex < fromVector.size())
            {
                // Each removal shifts the rest back, so the same index is removed each time.
                for (int i=0; i<count && atIndex < fromVector.size(); i++)
                    fromVector.removeElementAt(atIndex);
            }
        }

        /**
         * The information stores for the layout of a column.
         */
        public class ColumnInfo
        {
            /**
             * Width in characters; -1 means unset, so the sheet default applies.
             */
            public  double        width          = -1.0;
            public  boolean       customWidth    = false;
            public  boolean       hidden         = false;
            public  BorderFormat  borderStyle    = null;
            public  CellFormat    cellFormat     = null;

            /**
             * Copies the fields and gives the border and format their own copies when present.
             */
            public ColumnInfo copy()
            {
                ColumnInfo retVal      = new ColumnInfo();

                retVal.width        = width;
                retVal.customWidth  = customWidth;
                retVal.hidden       = hidden;

                if (borderStyle != null)
                    retVal.borderStyle = borderStyle.copy();
                if (cellFormat != null)
                    retVal.cellFormat = cellFormat.copy();

                return retVal;
            }

            /**
             * Returns the same as copy.
             */
            @Override
            public Object clone() throws CloneNotSupportedException
            {
                return copy();
            }
        }

        /**
         * The information stores for the layout of a row.
         */
        public class RowInfo
        {
            /**
             * Height in points; -1 means unset, so the sheet default applies.
             */
            public  double        height         = -1.0;
            public  boolean       customHeight   = false;
            public  boolean       hidden         = false;
            public  BorderFormat  borderStyle    = null;
            public  CellFormat    cellFormat     = null;

            /**
             * Copies the fields and gives the border and format their own copies when present.
             */
            public RowInfo copy()
            {
                RowInfo retVal = new RowInfo();

                retVal.height       = height;
                retVal.customHeight = customHeight;
                retVal.hidden       = hidden;

                if (borderStyle != null)
                    retVal.borderStyle = borderStyle.copy();
                if (cellFormat != null)
                    retVal.cellFormat = cellFormat.copy();

                return retVal;
            }

            /**
             * Returns the same as copy.
             */
            @Override
            public Object clone() throws CloneNotSupportedException
            {
                return copy();
            }
        }
    }
}
