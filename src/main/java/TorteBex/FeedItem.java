package TorteBex;

/**
 * One item of a feed: its named columns ("atom:title", "atom:link@href#2", ...).
 */
public class FeedItem {
	/**
	 * Held as given; getColumns returns this same object, not a copy.
	 */
	private final ValueItem columns;

	public FeedItem(ValueItem columns) {
		this.columns = columns;
	}

	public ValueItem getColumns() {
		return columns;
	}
}
