package TorteBex;

/**
 * The type of a named value.
 */
public enum ValueType2 {
	Str, Number, Bool, Date
}
