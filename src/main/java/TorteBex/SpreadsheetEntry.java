package TorteBex;

/** A listed spreadsheet: its title and id. */
public class SpreadsheetEntry {
	private final String title;
	private final String id;

	/**
	 * Both values are kept exactly as given; neither is checked for null.
	 */
	public SpreadsheetEntry(String title, String id) {
		this.title = title;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}
}
