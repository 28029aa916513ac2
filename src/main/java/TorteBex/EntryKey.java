package TorteBex;

/**
 * The key of a list entry; keys with the same label are equal.
 */
public class EntryKey {
	/**
	 * The label is public and mutable. Changing it while the key sits in a hash table breaks
	 * lookups of that key.
	 */
	public String label;

	public EntryKey(String label) {
		this.label = label;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof EntryKey) && java.util.Objects.equals(label, ((EntryKey) o).label);
	}

	@Override
	public int hashCode() {
		return (label == null) ? 0 : label.hashCode();
	}
}
