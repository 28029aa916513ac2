package TorteBex;

/**
 * The cells of an area of a sheet, read live from the formula engine and the workbook.
 */
class CellRange extends RangeValue {
    private RangeArea area;
    private SheetEngine sheet;

    protected CellRange() {
    }

    public CellRange(RangeArea area, SheetEngine sheet) {
        this.area = area;
        this.sheet = sheet;
    }

    public RangeArea getArea() {
        return area;
    }

    public SheetEngine getSheet() {
        return sheet;
    }

    public int getFirstRow() {
        return getArea().getFirstRow();
    }

    public int getFirstColumn() {
        return getArea().getFirstColumn();
    }

    public int getLastRow() {
        return getArea().getLastRow();
    }

    public int getLastColumn() {
        return getArea().getLastColumn();
    }

    /** The area with whole rows or columns cut to the used part of the sheet. */
    private int[] bounds() {
        RangeArea a = getArea();
        int lastRow = a.getLastRow();
        int lastCol = a.getLastColumn();
        // Only areas over 65536 rows or 1024 columns are cut; smaller ones keep their full size
        // even where empty.
        if (sheet != null && (a.getRowCount() > 65536 || a.getColumnCount() > 1024)) {
            Anchor used = sheet.sheetContext.getDimension(a.getSheetIndex());
            // The max keeps at least the first row: used bottom 3 with first row 10 gives last row
            // 10.
            lastRow = Math.min(lastRow, Math.max(used.bottom, a.getFirstRow()));
            lastCol = Math.min(lastCol, Math.max(used.right, a.getFirstColumn()));
        }
        return new int[] { a.getFirstRow(), a.getFirstColumn(), lastRow, lastCol };
    }

    @Override
    public int size() {
        int[] b = bounds();
        // Counts the cut area: rows 0 to 9 by columns 0 to 2 gives 30.
        return (b[2] - b[0] + 1) * (b[3] - b[1] + 1);
    }

    /** The value of one cell: the formula's result or the stored value. */
    static Object valueAt(SheetEngine engine, int sheetId, int row, int col) {
        SheetEngine.Cell cell = engine.getCell(sheetId, row, col, false);
        // Formula cells give the engine's result; all others read the stored value from the
        // workbook.
        if (cell != null && cell.hasExpression()) {
            return cell.getValue();
        }
        return engine.sheetContext.getCellValue(sheetId, row, col);
    }

    @Override
    public Object[] getValues(boolean skipEmpty) {
        int[] b = bounds();
        rows = b[2] - b[0] + 1;
        columns = b[3] - b[1] + 1;
        // A negative row or column count gives an empty array rather than an exception.
        values = new Object[Math.max(rows, 0) * Math.max(columns, 0)];
        int i = 0;
        for (int r = b[0]; r <= b[2]; r++) {
            for (int c = b[1]; c <= b[3]; c++) {
                values[i++] = valueAt(sheet, getArea().getSheetIndex(), r, c);
            }
        }
        // values is filled row by row, left to right, before the base class reads it.
        return super.getValues(skipEmpty);
    }
}
