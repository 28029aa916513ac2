package TorteBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The engine behind WorkbookEditor: a workbook (loaded from a stream, saved to one), its
 * active sheet and a selected cell range. getFormat gives the formatting of the selection, whose
 * setters change the range; the value members work on the selected cell (row, column). Errors
 * are reported to the callback and raised as SpreadsheetException.
 */
public class StyleCore {
	/** While true, setters take their defaults without a workbook. */
	public boolean initializing = false;

	/**
	 * The callback is called only when it implements StyleCoreCallback; any other object is kept
	 * but never called.
	 */
	private final Object callback;
	private Workbook workbook;
	private int sheetIndex;
	private Anchor selection = new Anchor(0, 0);
	private Anchor clipboard;
	private int clipboardSheet;
	private boolean cutPending;
	private int valueType;
	private String styleName = "";

	/**
	 * context is not kept.
	 */
	public StyleCore(Object callback, Object context) {
		this.callback = callback;
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw fail(...). The
	 * callback hears of the error before it is raised.
	 */
	private SpreadsheetException fail(int code, String message) {
		if (callback instanceof StyleCoreCallback) {
			((StyleCoreCallback) callback).onMessage(code, message);
		}
		return new SpreadsheetException(code, message);
	}

	/**
	 * Every access re-selects the active sheet and the top-left cell of the selection, because
	 * getRawValue and paste move the workbook to other sheets.
	 */
	private Workbook book() {
		if (workbook == null) {
			throw fail(600, "No workbook is loaded.");
		}
		workbook.selectSheet(sheetIndex);
		workbook.selectRange(selection.top, selection.left, 1, 1);
		return workbook;
	}

	private Worksheet sheet() {
		return book().sheet();
	}

	/**
	 * Both ends are inclusive, so max itself is valid. This throws 602 directly, without going to
	 * the callback.
	 */
	private static int check(int index, int max, String what) {
		if (index < 0 || index > max) {
			throw new SpreadsheetException(602, "Invalid " + what + " index " + index + ".");
		}
		return index;
	}

	// ---- workbook ----

	public void load(InputStream stream) {
		byte[] data;
		try {
			data = stream.readAllBytes();
		} catch (IOException e) {
			throw fail(601, "Unable to read the workbook: " + e.getMessage());
		}
		Workbook wb = new Workbook("");
		wb.open("", data);
		// The workbook is assigned only after open returns, so an exception from open leaves the
		// previous workbook and selection as they were.
		workbook = wb;
		// A new workbook starts on the first sheet at the top-left cell, with nothing copied.
		sheetIndex = 0;
		selection = new Anchor(0, 0);
		clipboard = null;
	}

	public void save(OutputStream stream) {
		book().save(stream);
	}

	/** Changes are made on the workbook as they come; nothing is held back. */
	public void flush() {
	}

	public void close() {
		// sheetIndex and selection stay as they are; the next load resets them.
		workbook = null;
		clipboard = null;
	}

	/** Nothing reads a modified flag: changes are made on the workbook as they come. */
	public void setModified(boolean value) {
	}

	public void recalculate() {
		book().recalculate();
	}

	// ---- sheets ----

	public void setActiveSheet(int index) {
		// Fails with 516 when no workbook is loaded, the same as for an out-of-range index.
		if (workbook == null || index < 0 || index >= workbook.getSheetCount()) {
			throw fail(516, "Invalid sheet index " + index + ".");
		}
		sheetIndex = index;
	}

	public void setActiveSheetName(String name) {
		// A missing workbook reports the same error as an unknown sheet name.
		int index = workbook == null ? -1 : workbook.getSheetIndex(name);
		if (index < 0) {
			throw fail(517, "The sheet '" + name + "' does not exist.");
		}
		sheetIndex = index;
	}

	public String getTitle() {
		return book().getSheetName();
	}

	public void setTitle(String title) {
		throw fail(603, "Renaming a sheet is not supported.");
	}

	public void addSheet(String name) {
		throw fail(603, "Adding a sheet is not supported.");
	}

	public void removeSheet(String name) {
		throw fail(603, "Removing a sheet is not supported.");
	}

	// ---- selection ----

	public void selectCell(int row, int column) {
		selectRange(row, column, row, column);
	}

	public void selectRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
		check(firstRow, Anchor.MAX_ROW, "row");
		check(lastRow, Anchor.MAX_ROW, "row");
		check(firstColumn, Anchor.MAX_COLUMN, "column");
		check(lastColumn, Anchor.MAX_COLUMN, "column");
		// The corners may come in any order. They are normalised so that top <= bottom and left <=
		// right.
		selection = new Anchor(Math.min(firstRow, lastRow), Math.min(firstColumn, lastColumn),
			Math.max(firstRow, lastRow), Math.max(firstColumn, lastColumn));
	}

	public int getRow() {
		return selection.top;
	}

	public void setRow(int row) {
		// Collapses the selection to a single cell in the current column.
		selectCell(row, selection.left);
	}

	public int getColumn() {
		return selection.left;
	}

	public void setColumn(int column) {
		selectCell(selection.top, column);
	}

	// ---- formatting ----

	/** The formatting of the selection (its top-left cell; borders of the whole range). */
	public RangeFormat getFormat() {
		return sheet().getStyledCell(selection);
	}

	/** Gives the selection the default formatting. */
	public void reset(RangeFormat defaults) {
		sheet().setStyle(selection, defaults.getStyle());
	}

	/** Sets the number format of the selection; null or "" is General. */
	public void setPattern(String pattern) {
		RangeFormat format = getFormat();
		format.getStyle().setNumberFormat(pattern);
		format.apply();
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String name) {
		// A null name is stored as "", so getStyleName never returns null. The name is only kept
		// here.
		styleName = name == null ? "" : name;
	}

	public boolean isLocked() {
		return getFormat().getStyle().getCellFormat().isLocked();
	}

	public void setLocked(boolean locked) {
		RangeFormat format = getFormat();
		format.getStyle().getCellFormat().setLocked(locked);
		format.apply();
	}

	// ---- values of the selected cell ----

	/** WorkbookEditor.TYPE_* : 0 string, 1 number, 2 boolean, 3 error, 4 formula string. */
	public int getValueType() {
		// With no workbook loaded, this reports the type stored by setValueType.
		return workbook == null ? valueType : book().getCellType();
	}

	public void setValueType(int type) {
		// 0..4 is the range of the TYPE_* codes.
		check(type, 4, "value type");
		// While initializing, the type is only stored, even when a workbook is loaded.
		if (initializing || workbook == null) {
			valueType = type;
		} else {
			book().setCellType(type);
		}
	}

	/** The raw value of the selected cell, "" when it has none. */
	public String getValue() {
		String v = book().getValue();
		return v == null ? "" : v;
	}

	public String getValueString() {
		return getValue();
	}

	/** Sets the raw value of the selected cell, keeping its value type. */
	public void setValueString(String value) {
		sheet().setCellText(selection.top, selection.left, value == null ? "" : value);
	}

	public boolean getBooleanValue() {
		String v = getValue();
		// Only "1" and "true" (in any case) are true. Everything else, "" included, is false.
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	public void setBooleanValue(Boolean value) {
		book().setCellType(2);
		// The value is stored as "1" or "0"; a null Boolean throws.
		book().setCellValue(value.booleanValue() ? "1" : "0");
	}

	/** The text the selected cell shows under its number format. */
	public String getText() {
		return sheet().getDisplayText(selection);
	}

	/** Enters text in the selection as typed: numbers and dates are recognised. */
	public void setText(String text) {
		sheet().setText(selection, text == null ? "" : text);
	}

	/** The values of the selection, row by row, joined by the separator. */
	public String getCellValue(String separator) {
		Worksheet s = sheet();
		StringBuilder sb = new StringBuilder();
		for (int r = selection.top; r <= selection.bottom; r++) {
			for (int c = selection.left; c <= selection.right; c++) {
				// The separator goes before every value but the first, empty values included: a
				// 1x3 range holding "a", "", "c" gives "a,,c" with ",".
				if (sb.length() > 0 || r > selection.top || c > selection.left) {
					sb.append(separator);
				}
				sb.append(s.getRawValue(r, c));
			}
		}
		return sb.toString();
	}

	public void setCellValue(String value) {
		setText(value);
	}

	/** The raw value of the cell a reference names ("B2", "Sheet2!B2"). */
	public String getRawValue(String link) {
		// Only the last '!' separates the sheet from the cell. Quotes are stripped from the sheet
		// name, so 'My Sheet'!B2 works.
		int bang = link == null ? -1 : link.lastIndexOf('!');
		int index = bang < 0 ? sheetIndex : book().getSheetIndex(link.substring(0, bang).replace("'", ""));
		Anchor a = Anchor.parse(link, null);
		if (index < 0 || a.top < 0 || a.left < 0) {
			throw fail(604, "Invalid cell reference '" + link + "'.");
		}
		// This leaves the workbook on the named sheet; the next book() call moves it back.
		book().selectSheet(index);
		return workbook.sheet().getRawValue(a.top, a.left);
	}

	/** The formula of the selected cell without "=", "" when it has none. */
	public String getFormula() {
		// Read through the sheet engine by sheet index and cell, not through the workbook
		// selection.
		String f = book().getSheetEngine().getCellFormula(sheetIndex, selection.top, selection.left);
		return f == null ? "" : f;
	}

	public void setFormula(String formula) {
		if (formula == null || formula.length() == 0) {
			throw fail(605, "The formula can't be empty.");
		}
		// A leading "=" is optional and is removed before the formula is stored.
		book().setCellFormula(formula.startsWith("=") ? formula.substring(1) : formula);
	}

	public String getNote() {
		return sheet().getComment(selection);
	}

	public void setNote(String note) {
		throw fail(603, "Writing a note is not supported.");
	}

	/** Empties the values of the selection; formats stay. */
	public void clearContents() {
		sheet().setText(selection, "");
	}

	// ---- rows, columns and cells ----

	public void insertRows(int start, int count) {
		// Only start is range-checked; count goes to the workbook as given.
		book().insertRows(check(start, Anchor.MAX_ROW, "row"), count);
	}

	public void insertColumns(int start, int count) {
		book().insertColumns(check(start, Anchor.MAX_COLUMN, "column"), count);
	}

	public void deleteRow(int row) {
		book().deleteRows(check(row, Anchor.MAX_ROW, "row"), 1);
	}

	public void deleteColumn(int column) {
		book().deleteColumns(check(column, Anchor.MAX_COLUMN, "column"), 1);
	}

	public void insertCells(int row, int column, int count) {
		throw fail(603, "Inserting cells is not supported.");
	}

	public void deleteCells(int row, int column, int count) {
		throw fail(603, "Deleting cells is not supported.");
	}

	/** The height of the row in pixels. */
	public int getRowHeight(int row, int column) {
		// column is not used.
		return sheet().getRowSpanHeight(check(row, Anchor.MAX_ROW, "row"), 1);
	}

	/** The width of the column in pixels. */
	public int getColumnWidth(int row, int column) {
		// row is not used.
		return sheet().getColumnSpanWidth(check(column, Anchor.MAX_COLUMN, "column"), 1);
	}

	/** Sets the height of the row in points. */
	public void setRowHeight(int row, int height) {
		sheet().setRowHeight(check(row, Anchor.MAX_ROW, "row"), 1, height, true, false);
	}

	/** Sets the width of the column in characters. */
	public void setColumnWidth(int column, int width) {
		sheet().setColumnWidth(check(column, Anchor.MAX_COLUMN, "column"), 1, width, true, false);
	}

	// ---- clipboard ----

	public void copy() {
		// Fails with 600 when no workbook is loaded. Only the range and sheet are remembered, not
		// the values, so a later paste copies what the cells hold at that time.
		book();
		clipboard = selection;
		clipboardSheet = sheetIndex;
		cutPending = false;
	}

	public void cut() {
		copy();
		// copy() clears cutPending, so it has to be set after that call.
		cutPending = true;
	}

	/** Pastes values and formats of the copied range at the selection's top-left cell. */
	public void paste() {
		if (clipboard == null) {
			throw fail(606, "Nothing was copied.");
		}
		Anchor from = clipboard;
		// The target has the size of the copied range, placed at the selection's top-left: copying
		// B2:C3 and pasting at E5 fills E5:F6.
		Anchor to = new Anchor(selection.top, selection.left, selection.top + from.bottom - from.top,
			selection.left + from.right - from.left);
		// source must be taken before sheet() is called, because sheet() re-selects the active
		// sheet.
		book().selectSheet(clipboardSheet);
		Worksheet source = workbook.sheet();
		sheet().copyRange(source, from, to, true, false);
		if (cutPending) {
			// Re-selects the source sheet, since sheet() above moved the workbook back to the
			// active one.
			workbook.selectSheet(clipboardSheet);
			source.setText(from, "");
			source.setStyle(from, new Style());
			// A cut pastes only once, so the clipboard is emptied. After a plain copy the
			// clipboard stays for further pastes.
			cutPending = false;
			clipboard = null;
		}
	}
}
