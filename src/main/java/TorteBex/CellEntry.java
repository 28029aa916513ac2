package TorteBex;

/**
 * One cell of a cells feed (1-based row and column): text is the input value (what is written
 * back), numeric the numeric value and formula the displayed content.
 */
public class CellEntry {
	/**
	 * Position is fixed once built; only the three values can change.
	 */
	private final int row;
	private final int column;
	private String text;
	private String formula;
	private String numeric;

	public CellEntry(int row, int column, String text, String formula, String numeric) {
		this.row = row;
		this.column = column;
		this.text = text;
		this.formula = formula;
		this.numeric = numeric;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public String getText() {
		return text;
	}

	/**
	 * Each value is set on its own; setting text leaves formula and numeric as they were.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getNumeric() {
		return numeric;
	}

	public void setNumeric(String numeric) {
		this.numeric = numeric;
	}
}
