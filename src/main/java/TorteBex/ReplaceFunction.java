package TorteBex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQL scalar function REPLACE.
 */
public class ReplaceFunction extends ScalarFunction {
	public String getInfo() {
		return info("REPLACE(string_expression, string_pattern, string_replacement)", "Replaces all occurrences of a specified string value, matched without regard to case, with another string value.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("REPLACE", args, 3, 3);
		if (hasNull(args))
			return null;
		// An empty pattern would match at every position, so the input is returned instead.
		if (args[1].length() == 0)
			return args[0];
		// Both pattern and replacement are quoted, so regex characters and $ in them stay literal.
		return Pattern.compile(Pattern.quote(args[1]), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
				.matcher(args[0]).replaceAll(Matcher.quoteReplacement(args[2]));
	}
}
