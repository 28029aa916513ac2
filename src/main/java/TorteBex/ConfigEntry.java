package TorteBex;

/**
 * A request to read or change one named setting, written "Name" (read) or "Name=value" (change);
 * the name may carry an index, as in "Name[2]".
 */
public class ConfigEntry {
	private final String name;
	private final int index;
	private final String value;

	public ConfigEntry(String setting) {
		int eq = setting.indexOf('=');
		String key = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		// Only the key is trimmed, never the value; "Name=" is a change to an empty value, not a
		// read.
		value = eq < 0 ? null : setting.substring(eq + 1);
		// open > 0 leaves a key that starts with '[' whole, with index -1.
		int open = key.indexOf('[');
		if (open > 0 && key.endsWith("]")) {
			// Text between the brackets that is not a number, as in "Name[x]", throws
			// NumberFormatException.
			index = Integer.parseInt(key.substring(open + 1, key.length() - 1).trim());
			key = key.substring(0, open);
		} else {
			index = -1;
		}
		name = key;
	}

	public boolean matches(String settingName) {
		return name.equalsIgnoreCase(settingName);
	}

	public String getName() {
		return name;
	}

	public boolean isGet() {
		return value == null;
	}

	/** The index written after the name, or -1. */
	public int getIndex() {
		return index;
	}

	public String getString() {
		return value;
	}

	/**
	 * Only for a change entry: on a read the value is null.
	 */
	public int intValue() throws CompressionException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			// Code 201 marks a value that does not parse as an integer.
			throw new CompressionException(201, "Invalid value for " + name + ": " + value + ".");
		}
	}
}
