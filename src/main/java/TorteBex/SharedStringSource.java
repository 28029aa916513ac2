package TorteBex;

/**
 * The shared strings of a workbook as SheetCellReader reads them: the text at a shared-string index.
 */
interface SharedStringSource {
    /**
     * index is 0-based, the position the shared-string table gives a string.
     */
    String getString(int index);
}
