package TorteBex;

/**
 * The type of a named value.
 */
public enum NamedValueType {
	/**
	 * Reordering these changes each constant's ordinal().
	 */
	Str, Number, Bool, Date
}
