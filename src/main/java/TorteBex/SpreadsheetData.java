package TorteBex;

import java.util.Vector;

/** The loaded spreadsheet: its id, title, author, update time and worksheets, one current. */
class SpreadsheetData {
	private final Vector<CellGrid> sheets = new Vector<CellGrid>();
	/**
	 * The index starts at 0 even with no sheets, in which case getCurrentSheet returns null.
	 */
	private int currentIndex;
	private String id = "";
	private String title = "";
	private String author = "";
	private String lastUpdated = "";

	CellGrid getSheet(int index) {
		return sheets.get(index);
	}

	int getSheetCount() {
		return sheets.size();
	}

	/** The current worksheet, or null when the index lies outside the list. */
	CellGrid getCurrentSheet() {
		return currentIndex >= 0 && currentIndex < sheets.size() ? sheets.get(currentIndex) : null;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		// The index is not checked against the list. An index outside it makes getCurrentSheet
		// return null.
		this.currentIndex = index;
	}

	String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	String getAuthor() {
		return author;
	}

	void setAuthor(String author) {
		this.author = author;
	}

	String getLastUpdated() {
		return lastUpdated;
	}

	void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/** Drops the worksheets and makes the first current again. */
	void clear() {
		sheets.clear();
		currentIndex = 0;
	}

	Vector<CellGrid> getSheets() {
		return sheets;
	}

	void addSheet(String title, int rows, int cols) {
		CellGrid sheet = new CellGrid();
		sheet.setTitle(title);
		sheet.setRowCount(rows);
		sheet.setColumnCount(cols);
		sheets.add(sheet);
	}

	void removeSheet(int index) {
		// currentIndex is not adjusted. After a removal it may point at the following sheet or
		// past the end.
		sheets.remove(index);
	}
}
