package TorteBex;

/** One config call: "Name" asks for a value, "Name=Value" sets one. */
public class ConfigRequest {
	private final String name;
	private final String value;

	public ConfigRequest(String setting) {
		int eq = setting.indexOf('=');
		this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		// The value is kept untrimmed; "Name=" sets an empty value rather than asking for one.
		this.value = eq < 0 ? null : setting.substring(eq + 1);
	}

	public String getName() {
		return name;
	}

	public boolean matches(String name) {
		return this.name.equalsIgnoreCase(name);
	}

	public boolean isQuery() {
		return value == null;
	}

	public String getValue() {
		return value;
	}

	/** True for "true", "on", "yes" and "1", in any case. */
	public boolean getBooleanValue() {
		// A query, whose value is null, reads as false.
		String v = value == null ? "" : value.trim().toLowerCase();
		return v.equals("true") || v.equals("on") || v.equals("yes") || v.equals("1");
	}

	public int getIntValue() {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException | NullPointerException e) {
			throw new SpreadsheetException(0, "Invalid number for " + name + ": " + value);
		}
	}
}
