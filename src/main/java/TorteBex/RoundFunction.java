package TorteBex;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The SQL scalar function ROUND.
 */
public class RoundFunction extends ScalarFunction {
	public String getInfo() {
		return info("ROUND(numeric_expression, length [, function])", "Returns a numeric value, rounded to the specified length or precision; a negative length rounds left of the decimal point, and a function other than 0 truncates.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ROUND", args, 2, 3);
		if (args[0] == null || args[1] == null)
			return null;
		double x = number("ROUND", args[0]);
		int length = integer("ROUND", args[1]);
		// A null or 0 third argument rounds; any other number truncates toward zero.
		boolean truncate = args.length > 2 && args[2] != null && number("ROUND", args[2]) != 0;
		// BigDecimal cannot hold NaN or infinity, so result raises the error for them.
		if (Double.isNaN(x) || Double.isInfinite(x))
			return result("ROUND", x);
		// Halves round away from zero, as SQL Server does: ROUND(2.5, 0) gives 3, ROUND(-2.5, 0) -3.
		BigDecimal bd = new BigDecimal(Double.toString(x)).setScale(length, truncate ? RoundingMode.DOWN : RoundingMode.HALF_UP);
		// bd is built from Double.toString, so 2.675 rounds to 2.68 as written. Zero comes back as
		// "0" whatever its scale; otherwise trailing zeros go, so ROUND(1234, -2) gives "1200".
		return bd.signum() == 0 ? "0" : bd.stripTrailingZeros().toPlainString();
	}
}
