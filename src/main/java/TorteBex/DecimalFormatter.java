/*
 * Formats a numeric attribute value with a chosen count of decimal places: the value is rounded
 * half up through BigDecimal and then printed with a US-locale NumberFormat, so the output
 * includes grouping commas, e.g. 1234.5 gives "1,234.50".
 */
package TorteBex;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Converts the attribute value to a decimal number.
 */
public class DecimalFormatter extends BaseFormatter implements Formatter {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | decimal([integer_count])]' desc='Returns the "
				+ "numeric value formatted as a decimal number.'>"
				+ "<ns prefix=String         name=http://www.rssbus.com/formatters/string /><input "
				+ "name='count' desc='The optional number that indicates how many places to "
				+ "the right of the decimal are displayed. Default is 2.' default='2'/><output "
				+ "desc='The original value formated as decimal.'/></rsb:info>";
	}

	public String format(String input, String[] formatterArgs)
			throws ExcelCheckedException {
		int count = 2;

		if (formatterArgs != null && formatterArgs.length > 0) {
			// A count that can't be parsed falls back to 2.
			count = StringUtils.toInt(formatterArgs[0], 2);
		}

		// Input that can't be parsed becomes 0.0, so with the default count the result is "0.00".
		double in = StringUtils.toDouble(input, 0.0);
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		
		// A negative count skips both the digit limits and the rounding, so NumberFormat's default
		// digit limits apply.
		if (count >= 0) {
			format.setMaximumFractionDigits(count);
			format.setMinimumFractionDigits(count);
			
			// Going through Double.toString rounds the short decimal form, so 2.675 with count 2
			// gives 2.68 and not the 2.67 its exact binary value would give.
			BigDecimal bd = new BigDecimal(Double.toString(in));
            bd = bd.setScale(count, BigDecimal.ROUND_HALF_UP);
            
            in = bd.doubleValue();
		}

		return format.format(in);
	}
}
