package TorteBex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQL scalar function PATINDEX.
 */
public class PatIndexFunction extends ScalarFunction {
	public String getInfo() {
		return info("PATINDEX(pattern, expression)", "Returns the 1-based starting position of the first occurrence of a LIKE pattern (% _ [ ] wildcards) in the expression; 0 if not found.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("PATINDEX", args, 2, 2);
		if (hasNull(args))
			return null;
		String pattern = args[0];
		// A leading % drops the "^" anchor, so a match may start anywhere.
		boolean anyStart = pattern.startsWith("%");
		// The length check stops a lone "%" from being stripped as both start and end, which would
		// make substring(1, 0) throw.
		boolean anyEnd = pattern.endsWith("%") && pattern.length() > (anyStart ? 1 : 0);
		String inner = pattern.substring(anyStart ? 1 : 0, pattern.length() - (anyEnd ? 1 : 0));
		StringBuilder re = new StringBuilder(anyStart ? "" : "^");
		for (int i = 0; i < inner.length(); i++) {
			char c = inner.charAt(i);
			// A bracket counts as a set only when a ] follows with at least one character between.
			// "[]" is matched literally.
			int close = inner.indexOf(']', i + 1);
			if (c == '%')
				re.append(".*?");
			else if (c == '_')
				re.append('.');
			else if (c == '[' && close > i + 1) {
				String set = inner.substring(i + 1, close);
				boolean not = set.startsWith("^");
				// Backslash and [ are escaped inside the set so they match as characters. A
				// leading ^ negates the set.
				re.append(not ? "[^" : "[").append(set.substring(not ? 1 : 0).replace("\\", "\\\\").replace("[", "\\[")).append(']');
				i = close;
			} else
				re.append(Pattern.quote("" + c));
		}
		if (!anyEnd)
			re.append('$');
		// Worked example: "%ab_%" becomes quoted a, quoted b and ".", with no anchors. On "xxabc"
		// it matches at index 2, so the result is "3".
		Matcher m = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(args[1]);
		return m.find() ? "" + (m.start() + 1) : "0";
	}
}
