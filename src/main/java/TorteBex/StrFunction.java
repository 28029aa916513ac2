package TorteBex;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The SQL scalar function STR.
 */
public class StrFunction extends ScalarFunction {
	public String getInfo() {
		return info("STR(float_expression [, length [, decimal]])", "Returns character data converted from numeric data, right-justified to length (default 10) with decimal places (default 0); a number that does not fit gives asterisks.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("STR", args, 1, 3);
		if (hasNull(args))
			return null;
		double x = number("STR", args[0]);
		int length = (args.length > 1) ? integer("STR", args[1]) : 10;
		// Decimals are clamped to 0..16; length defaults to 10.
		int decimal = (args.length > 2) ? Math.min(16, Math.max(0, integer("STR", args[2]))) : 0;
		if (length <= 0)
			return null;
		// Going through Double.toString keeps 0.1 as 0.1 rather than its full binary expansion.
		String s = new BigDecimal(Double.toString(x)).setScale(decimal, RoundingMode.HALF_UP).toPlainString();
		// A number too long for length loses decimals first; an integer part too long gives asterisks.
		while (s.length() > length && s.indexOf('.') >= 0) {
			// Decimals drop by the overflow. Example: 123.456 with length 6 and 3 decimals is 7
			// characters, so 2 decimals give "123.46". At 0 decimals the point is gone and the
			// loop stops.
			decimal = Math.max(0, decimal - (s.length() - length));
			s = new BigDecimal(Double.toString(x)).setScale(decimal, RoundingMode.HALF_UP).toPlainString();
		}
		// Example: STR(123456, 4) gives "****".
		if (s.length() > length)
			return "*".repeat(length);
		// Right-justified: STR(3.7) gives nine spaces and "4".
		return " ".repeat(length - s.length()) + s;
	}
}
