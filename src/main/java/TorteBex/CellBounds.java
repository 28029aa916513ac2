package TorteBex;

/**
 * A cell range in A1 notation with 0-based bounds; a bound written * or not given is -1 (open).
 * "A5:*9" gives rows 4 to 8 from column A with an open last column, "A1" a single cell.
 */
public class CellBounds {
	public int firstRow = -1;
	public int firstColumn = -1;
	public int lastRow = -1;
	public int lastColumn = -1;

	public static CellBounds parse(String range) {
		CellBounds bounds = new CellBounds();
		bounds.read(range);
		return bounds;
	}

	protected void read(String range) {
		if (range == null || range.trim().isEmpty()) {
			// Null or blank input leaves all four bounds at -1.
			return;
		}
		// $ marks are dropped, so "$B$3" reads as B3; only the first colon splits the ends.
		String[] ends = range.trim().replace("$", "").split(":", 2);
		int[] first = readCell(ends[0]);
		// With a single reference, both ends are the same cell.
		int[] last = ends.length > 1 ? readCell(ends[1]) : first;
		firstRow = first[0];
		firstColumn = first[1];
		lastRow = last[0];
		lastColumn = last[1];
	}

	/**
	 * {row, column} of a reference such as B12, *12, B* or **.
	 */
	private static int[] readCell(String ref) {
		int i = 0;
		int column = -1;
		// A leading * leaves the column at -1 and skips just that character.
		if (ref.startsWith("*")) {
			i = 1;
		} else {
			while (i < ref.length() && Character.isLetter(ref.charAt(i))) {
				i++;
			}
			column = ExcelFormatUtils.columnLettersToIndex(ref.substring(0, i));
		}
		String rest = ref.substring(i);
		int row = -1;
		if (!rest.isEmpty() && !rest.equals("*")) {
			// Row numbers are 1-based in the text, so "12" gives 11; a non-number throws
			// NumberFormatException.
			row = Integer.parseInt(rest) - 1;
		}
		return new int[] { row, column };
	}

	/**
	 * True when no bound is given.
	 */
	public boolean isEmpty() {
		return firstRow < 0 && firstColumn < 0 && lastRow < 0 && lastColumn < 0;
	}
}
