package TorteBex;

/**
 * One item of a feed: its named columns ("atom:title", "atom:link@href#2", ...).
 */
public class FeedItem {
	private final ColumnInfo columns;

	public FeedItem(ColumnInfo columns) {
		this.columns = columns;
	}

	public ColumnInfo getColumns() {
		return columns;
	}
}
