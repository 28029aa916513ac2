package TorteBex;

/** A cell address in A1 form, with its 0-based row and column. */
class SheetName {
	private String text;
	private int row;
	private int column;

	SheetName(String text) {
		setText(text);
	}

	/** Takes an address such as "B12"; anything else is CellException 918. */
	void setText(String text) {
		int pos = 0;
		int col = 0;
		while (pos < text.length() && Character.isLetter(text.charAt(pos)) && text.charAt(pos) < 128) {
			col = col * 26 + (Character.toUpperCase(text.charAt(pos)) - 'A' + 1);
			pos++;
		}
		int r;
		try {
			r = Integer.parseInt(text.substring(pos));
		} catch (NumberFormatException e) {
			r = 0;
		}
		if (pos == 0 || r < 1 || !Character.isDigit(text.charAt(pos))) {
			throw new CellException(918, "Invalid cell address: " + text);
		}
		this.text = text.toUpperCase();
		this.row = r - 1;
		this.column = col - 1;
	}

	String getText() {
		return text;
	}

	int getRowCount() {
		return row;
	}

	int getColumnCount() {
		return column;
	}
}
