package TorteBex;

/**
 * The kind of a value written in a SQL statement.
 */
public enum ValueType {
	Str, Number, Null, Parameter
}
