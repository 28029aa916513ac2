package TorteBex;

/** Two objects held together. */
public class BasePair {
	private final Object first;
	private final Object second;

	/**
	 * Both values are kept as given, and either may be null.
	 */
	public BasePair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}
}
