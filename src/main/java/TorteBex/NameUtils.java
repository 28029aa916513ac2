package TorteBex;

import java.text.MessageFormat;

public class NameUtils {
	public static String format(String pattern, String[] args) {
		// The cast passes each string as its own argument, so {0} is args[0]. MessageFormat
		// quoting rules apply to the pattern.
		return MessageFormat.format(pattern, (Object[]) args);
	}

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static java.util.Enumeration keys(java.util.HashMap map) {
		// The keys are copied, so the map may change while the enumeration is read.
		return java.util.Collections.enumeration(new java.util.ArrayList(map.keySet()));
	}

	/**
	 * The name a formatter or function is called by: its id in BaseFormatterRegistry, else the
	 * class name less Formatter or Function, in lower case.
	 */
	public static String getName(Object o) {
		String id = BaseFormatterRegistry.getFormatterId(o.getClass());
		if (id != null) {
			// Only the id's last dotted segment is used, e.g. "a.b.Upper" gives "upper".
			return id.substring(id.lastIndexOf('.') + 1).toLowerCase();
		}
		String n = o.getClass().getSimpleName();
		// Only a trailing suffix is removed, e.g. "SumFunction" gives "sum".
		n = n.replaceFirst("(Formatter|Function)$", "");
		return n.toLowerCase();
	}

	public static String nameOf(Object o) {
		return getName(o);
	}

	/**
	 * The part of a path before its last separator (/ or \), "" when there is none; a path with
	 * control characters or any of " < > | is refused.
	 */
	public static String getDirectoryName(String path) {
		for (int i = 0; i < path.length(); i++) {
			// Characters below 32 include tab, CR and LF.
			if (path.charAt(i) < 32 || "\"<>|".indexOf(path.charAt(i)) >= 0) {
				throw new IllegalArgumentException("Illegal characters in path.");
			}
		}
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		// A separator at index 0 gives the root, e.g. "/x" gives "/" and "a/b" gives "a".
		return (pos < 0) ? "" : (pos == 0) ? path.substring(0, 1) : path.substring(0, pos);
	}

	public static double parseDouble(String s, double dflt) {
		try {
			// A null string throws NullPointerException, which is caught and gives the default.
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	public static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/**
	 * Integral values without a fraction: 3.0 gives "3", 2.5 gives "2.5".
	 */
	public static String formatNumber(double d) {
		// Below 1e15 the long conversion is exact. Larger values fall to Double.toString, e.g.
		// "1.0E15".
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return Long.toString((long) d);
		}
		return Double.toString(d);
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	/**
	 * The extension of a file name with its dot (".xlsx"), "" when it has none.
	 */
	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		// A dot before the last separator belongs to a directory, so "a.b/c" gives "". "file."
		// gives ".".
		return dot < 0 || dot < Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) ? "" : path.substring(dot);
	}

	/**
	 * "true", "yes", "on" or "1" (any case) give true, other text false, null or "" the default.
	 */
	public static boolean toBoolean(String s, boolean dflt) {
		if (s == null || s.trim().length() == 0) {
			return dflt;
		}
		return BoolParser.isTrue(s);
	}

	public static String replace(String s, String find, String with) {
		return s == null ? null : s.replace(find, with);
	}

	public static int toInt(String s, int dflt) {
		return parseInt(s, dflt);
	}
}
