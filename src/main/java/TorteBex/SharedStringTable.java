package TorteBex;

/**
 * The number-format code of each cell style of a workbook's styles part.
 */
class SharedStringTable {
    private final StyleSheet styles;

    SharedStringTable(StyleSheet styles) {
        this.styles = styles;
    }

    String getString(int styleIndex) {
        return styles.getStyle(styleIndex).getNumberFormat();
    }
}
