package TorteBex;

/**
 * The formula engine's bridge to the workbook.
 */
public class SheetContext {
    private final Context context;

    public SheetContext(Context context) {
        this.context = context;
    }

    public void setValueType(int sheetId, int row, int col, int type) {
        // With a null context the setters do nothing and the getters return null or -1.
        if (context != null) {
            context.setValueType(sheetId, row, col, type);
        }
    }

    public void setDisplayText(int sheetId, int row, int col, String text) {
        if (context != null) {
            context.setDisplayText(sheetId, row, col, text);
        }
    }

    public Object getCellValue(int sheetId, int row, int col) {
        return context == null ? null : context.getCellValue(sheetId, row, col);
    }

    public int getSheetIndex(String name) {
        return context == null ? -1 : context.getSheetIndex(name);
    }

    public Anchor getDimension(int sheetId) {
        // Without a context the dimension is parsed from an empty reference.
        return Anchor.parse(context == null ? "" : context.getSheetDimension(sheetId), null);
    }
}
