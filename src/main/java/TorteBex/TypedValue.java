package TorteBex;

/**
 * A value written in a SQL statement: a literal, NULL, or a parameter reference (? or @name),
 * whose text is the parameter's name.
 */
public class TypedValue {
	public String text;
	/**
	 * Decides how text is read, and Parameter means text is a name, not a value.
	 */
	public ValueType type;

	public TypedValue(String text, ValueType type) {
		this.text = text;
		this.type = type;
	}

	/**
	 * True for a parameter reference, whose value is bound at execution.
	 */
	public boolean isParameter() {
		return type == ValueType.Parameter;
	}
}
