package TorteBex;

/** A cell address in A1 form, with its 0-based row and column. */
class CellAddress {
	private String text;
	private int row;
	private int column;

	CellAddress(String text) {
		setText(text);
	}

	/** Takes an address such as "B12"; anything else is CellException 918. */
	void setText(String text) {
		Anchor cell = Anchor.parse(text, null);
		// Rejects ranges, negative bounds and any anchor whose type is not 0.
		if (cell.type != 0 || cell.top < 0 || cell.left < 0 || !cell.isSingleCell()) {
			throw new CellException(918, "Invalid cell address: " + text);
		}
		// Kept upper-case, so "b12" reads back as "B12".
		this.text = text.toUpperCase();
		this.row = cell.top;
		this.column = cell.left;
	}

	String getText() {
		return text;
	}

	int getRow() {
		return row;
	}

	int getColumn() {
		return column;
	}
}
