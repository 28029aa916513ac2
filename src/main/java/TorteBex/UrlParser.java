package TorteBex;

import java.util.Hashtable;

/**
 * Parses the parameter part of a connection URL.
 */
public class UrlParser {
	/**
	 * Splits "k=v;k2=v2" into its pairs. A value may be quoted with ' or " to hold ';' (the quotes
	 * are removed); other values and the keys are kept as written. Empty parts are skipped; a part
	 * without '=' or an unclosed quote is an error.
	 */
	public static Hashtable parseParameters(String params) throws DriverException {
		Hashtable<String, String> result = new Hashtable<String, String>();
		int pos = 0;
		// Null reads as an empty string and gives an empty table.
		int len = params == null ? 0 : params.length();
		while (pos < len) {
			int eq = params.indexOf('=', pos);
			int semi = params.indexOf(';', pos);
			if (semi < 0) {
				semi = len;
			}
			// With no '=' before the next ';', a blank part is skipped and any other text is an
			// error.
			if (eq < 0 || eq > semi) {
				if (params.substring(pos, semi).trim().length() > 0) {
					throw new DriverException("Invalid connection string: [" + params.substring(pos, semi) + "] is not of the form name=value.");
				}
				pos = semi + 1;
				continue;
			}
			String key = params.substring(pos, eq);
			int start = eq + 1;
			// Spaces after '=' are skipped only to look for an opening quote, and an unquoted
			// value still keeps them.
			while (start < len && params.charAt(start) == ' ') {
				start++;
			}
			String value;
			if (start < len && (params.charAt(start) == '"' || params.charAt(start) == '\'')) {
				char quote = params.charAt(start);
				int end = params.indexOf(quote, start + 1);
				if (end < 0) {
					throw new DriverException("Invalid connection string: the value of [" + key.trim() + "] has no closing quote.");
				}
				value = params.substring(start + 1, end);
				// Text between the closing quote and the next ';' is dropped, so "a='x'y;b=1"
				// gives a=x.
				semi = params.indexOf(';', end);
				if (semi < 0) {
					semi = len;
				}
			} else {
				value = params.substring(eq + 1, semi);
			}
			// Keys are trimmed, and a repeated key replaces the earlier value.
			result.put(key.trim(), value);
			pos = semi + 1;
		}
		return result;
	}

	/**
	 * The bound value of the parameter of that name, or null.
	 */
	public static ParameterBinding find(java.util.List<ParameterBinding> values, String name) {
		if (values != null) {
			for (ParameterBinding value : values) {
				// Names match regardless of case and the first match wins, and a null name matches
				// nothing.
				if (value.name.equalsIgnoreCase(name)) {
					return value;
				}
			}
		}
		return null;
	}
}
