package TorteBex;

/**
 * Told when the value of a list entry changes.
 */
public interface EntryListener {
	/**
	 * Receives the entry whose value changed.
	 */
	void valueChanged(ValueEntry entry);
}
