/*
 * Declares the calls for writing strings, flag arrays, binary data, formulas and values into a
 * named sheet, and for clearing a sheet.
 */
package TorteBex;

public interface SheetWriter {

    void setString(String sheetName, int index, String value);

    void setBooleans(String sheetName, int index, boolean[] flags);

    void setBinary(String sheetName, byte[] data, boolean flag);

    void setFormula(String sheetName, int index, String formula);

    void setValue(String sheetName, int index, String value);

    void clearSheet(String sheetName);

}
