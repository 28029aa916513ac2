/*
 * Callbacks for spreadsheet parsing: sheet and row starts, string, numeric and formula cells by
 * index, attributes, flag arrays, named values and references, five-string cells and binary
 * chunks.
 */
package TorteBex;

public interface SheetEventHandler {
  void onStringCell(int index, String text);

  void onNamedValue(String name, int value, String text);

  void onNumericCell(int index, String text);

  void onRowStart(int row);

  void onFormulaCell(int index, String text);

  void onAttribute(String name, String value);

  void onFlags(String name, boolean[] flags);

  void onCell(String first, String second, String third, String fourth, String fifth, boolean flag);

  void onNamedRef(String namedRef, int option, String formula);

  void onSheetStart(int sheet);

  void onBinary(int type, long position, int length, byte[] data);
}
