package TorteBex;

/**
 * A table of strings by index, such as the shared strings of a workbook.
 */
interface StyleTable {
    String getString(int index);
}
