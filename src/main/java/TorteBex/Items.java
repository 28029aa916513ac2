package TorteBex;

/**
 * Creates the items (ColumnInfo) that operations fill and hand on.
 */
public class Items {
	public static ColumnInfo create() {
		return new ColumnInfo();
	}
}
