package TorteBex;

/**
 * The number formats of a workbook as SheetCellReader reads them: the format code of the cell
 * style (cellXfs entry) at an index, taken from the workbook's StyleSheet.
 */
class SharedStringTable {
    private final StyleSheet styles;

    SharedStringTable(StyleSheet styles) {
        this.styles = styles;
    }

    public String getString(int styleIndex) {
        return styles.getStyle(styleIndex).getNumberFormat();
    }
}
