package TorteBex;

/**
 * The number formats of a workbook as SheetCellReader reads them: the format code of the cell
 * style (cellXfs entry) at an index, taken from the workbook's StyleSheet.
 */
class StyleNumberFormats {
    private final StyleSheet styles;

    StyleNumberFormats(StyleSheet styles) {
        this.styles = styles;
    }

    /**
     * styleIndex is a cellXfs index, not a number-format id.
     */
    public String getNumberFormat(int styleIndex) {
        return styles.getStyle(styleIndex).getNumberFormat();
    }
}
