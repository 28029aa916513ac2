package TorteBex;

/**
 * Creates the items (ValueItem) that operations fill and hand on.
 */
public class Items {
	public static ValueItem create() {
		// Every call builds a new ValueItem; nothing is shared between callers.
		return new ValueItem();
	}
}
