package TorteBex;

import java.util.Hashtable;
import java.util.Map;

/**
 * The template formatters by formatter id ("RSSBUS.FORMATTERS." and the upper-case name that a
 * template calls, e.g. [attr | md5hash()]). FormatterRegistry falls back to it.
 */
public class BaseFormatterRegistry {
	private static final String PREFIX = "RSSBUS.FORMATTERS.";
	private static Hashtable<String, Class> classesByName;

	/**
	 * The table is built once, on first use; synchronized makes concurrent first calls share one
	 * table, and the field is set only after the table is filled.
	 */
	private static synchronized Hashtable<String, Class> table() {
		if (classesByName == null) {
			Hashtable<String, Class> t = new Hashtable<String, Class>();
			t.put(PREFIX + "ADD", AddFormatter.class);
			t.put(PREFIX + "BASE64DECODE", Base64DecodeFormatter.class);
			t.put(PREFIX + "BOLD", BoldFormatter.class);
			t.put(PREFIX + "DECIMAL", DecimalFormatter.class);
			t.put(PREFIX + "DIRNAME", DirNameFormatter.class);
			t.put(PREFIX + "ISSPACE", IsSpaceFormatter.class);
			t.put(PREFIX + "MD5HASH", Md5Formatter.class);
			t.put(PREFIX + "MOD", ModulusFormatter.class);
			t.put(PREFIX + "PERCENTAGE", PercentFormatter.class);
			classesByName = t;
		}
		return classesByName;
	}

	/**
	 * The formatter class of an id, or null when the id is unknown.
	 */
	public static Class getFormatterClass(String formatterId) {
		// The lookup is exact: the id needs the prefix and the upper-case name, for example
		// "RSSBUS.FORMATTERS.ADD".
		return formatterId == null ? null : table().get(formatterId);
	}

	/**
	 * The id a formatter class is registered under, or null.
	 */
	public static String getFormatterId(Class c) {
		// This is a linear scan comparing class identity, not subclasses.
		for (Map.Entry<String, Class> e : table().entrySet()) {
			if (e.getValue() == c) {
				return e.getKey();
			}
		}
		return null;
	}
}
