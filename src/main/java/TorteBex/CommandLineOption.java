package TorteBex;

/**
 * A command-line option: a name, an alias, whether it takes a value, and the value of the last
 * parse.
 */
public class CommandLineOption {
	private final String name;
	private final String alias;
	private final boolean requiresValue;
	private final boolean valueOptional;
	private String value;

	public CommandLineOption(String name, String alias, boolean requiresValue, boolean valueOptional) {
		// Name and alias are normalized once here, so registry lookups can compare them as stored.
		this.name = StringUtils.normalize(name);
		this.alias = StringUtils.normalize(alias);
		this.requiresValue = requiresValue;
		this.valueOptional = valueOptional;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public boolean requiresValue() {
		return requiresValue;
	}

	public boolean isValueOptional() {
		return valueOptional;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Clears only the value; name, alias and the flags stay fixed.
	 */
	public void reset() {
		value = null;
	}
}
