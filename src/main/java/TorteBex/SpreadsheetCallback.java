/*
 * Declares the notifications a reader delivers for indexed and named entries: text, flags, values,
 * records, end markers, and data blocks with their offset and length.
 */
package TorteBex;

public interface SpreadsheetCallback {
  public void onIndexText(int tokenIndex, String associatedContext);

  public void onNamedIndexText(String sheetName, int index, String text);

  public void onIndexFlag(int index, String text);

  public void onIndex(int index);

  public void onIndexValue(int index, String cellValue);

  public void onNamedText(String name, String text);

  public void onNamedFlags(String name, boolean[] sttValues);

  public void onNamedRecord(String name, String first, String second,
      String third, String fourth, boolean flag);

  public void onIndexEnd(int index);

  public void onNamedIndexEnd(String sheetName, int index, String text);

  public void onBlock(int index, long offset, int length, byte[] data);
}
