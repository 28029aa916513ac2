package TorteBex;

/**
 * What the formula engine needs from the workbook: cell values, the sheets, and where results go.
 */
public interface Context {
    /** The typed value of a cell without formula (Double, String, Boolean, ErrorValue or null). */
    Object getCellValue(int sheetId, int row, int col);

    /**
     * The type and the shown text of a result are set separately, each per cell.
     */
    void setValueType(int sheetId, int row, int col, int type);

    void setDisplayText(int sheetId, int row, int col, String text);

    /** The index of the sheet of that name, or -1. */
    int getSheetIndex(String name);

    /** The used range of a sheet ("A1:C10"). */
    String getSheetDimension(int sheetId);
}
