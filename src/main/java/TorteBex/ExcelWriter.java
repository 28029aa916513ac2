package TorteBex;

/**
 * This interface defines the contract that a workbook handler must support.
 */
public interface ExcelWriter extends WorkbookHandler
{
	/**
	 * Write more than one row at a time to a worksheet
	 */
	public void writeRecords(String handle, String records, String[] rows, String[] columns);

	/**
	 * Write a header row to a sheet.
	 */
	public void writeHeader(String sheetname, String[] header);



	/**
	 * Each sheet handler has to provide these cell, sheet and row operations.
	 */
	public void setCellString(int r, String name);
	public void setCellAt(String s, int r, String name);

	/**
	 * Set the name of a sheet
	 */
	public void setSheetName(int s, String name);

	/**
	 * Make a sheet active.
	 */
	public void selectSheet(int s);

	public void setCellText(int r, String name);
	public void setValue(String r, String name);
	public void setFlags(String sheet, boolean[] flags);


	public void addRange(String handle, String range, String sheet, String newname, String columnName, boolean createNewSheet);
	public void setRowValue(String sheet, int columns, String row);
	public void deleteRow(int r);
	/**
	 * Writes a block of binary data to row r, with its byte count and MIME id.
	 */
	public void writeBytes(int r, long numbytes, int mimeid, byte[] data);
}
