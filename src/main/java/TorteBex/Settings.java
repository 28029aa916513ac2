package TorteBex;

/**
 * Process-wide switches of the library. They are read from the Java system properties named
 * "excel." followed by the setting, e.g. -Dexcel.SupportTransaction=true.
 */
public class Settings {
	/** Behaviour defaults, such as SupportTransaction. */
	public static final Settings defaults = new Settings();
	/** Optional features, such as UseInternalName (on unless set false: writes address cells by internal name). */
	public static final Settings options = new Settings("UseInternalName");

	private final java.util.List<String> enabledByDefault;

	private Settings(String... enabledByDefault) {
		this.enabledByDefault = java.util.Arrays.asList(enabledByDefault);
	}

	private static final String PREFIX = "excel.";

	/**
	 * A missing or blank property gives def; any text other than "true", in any case, reads as
	 * false.
	 */
	public boolean getBoolean(String key, boolean def) {
		String value = System.getProperty(PREFIX + key);
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		return Boolean.parseBoolean(value.trim());
	}

	public boolean isEnabled(String key) {
		// The default is true only for keys given at construction, such as UseInternalName for
		// options.
		return getBoolean(key, enabledByDefault.contains(key));
	}
}
