package TorteBex;

/**
 * The function EXPR: evaluates an arithmetic expression text with numbers, + - * / % ^ (power,
 * right to left), unary signs and parentheses.
 */
public class ExprFunction extends ScalarFunction {
	private String text;
	private int pos;

	public String getInfo() {
		return info("EXPR(expression)", "Returns the value of the arithmetic expression.", "SqlMath");
	}

	@Override
	public synchronized String evaluate(String[] args) throws EncodingException {
		checkCount("EXPR", args, 1, 1);
		if (args[0] == null)
			return null;
		text = args[0];
		pos = 0;
		double value = sum();
		skip();
		if (pos < text.length())
			throw error();
		return result("EXPR", value);
	}

	private double sum() throws EncodingException {
		double v = product();
		while (true) {
			if (eat('+'))
				v += product();
			else if (eat('-'))
				v -= product();
			else
				return v;
		}
	}

	private double product() throws EncodingException {
		double v = unary();
		while (true) {
			if (eat('*'))
				v *= unary();
			else if (eat('/')) {
				double d = unary();
				if (d == 0)
					throw ErrorFactory.create("EXPR", "EXPR: divide by zero.", new Object[0]);
				v /= d;
			} else if (eat('%'))
				v %= unary();
			else
				return v;
		}
	}

	private double unary() throws EncodingException {
		if (eat('-'))
			return -unary();
		if (eat('+'))
			return unary();
		double v = primary();
		return eat('^') ? Math.pow(v, unary()) : v;
	}

	private double primary() throws EncodingException {
		if (eat('(')) {
			double v = sum();
			if (!eat(')'))
				throw error();
			return v;
		}
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
			pos++;
		// An exponent such as 1e3 or 2.5E-2.
		if (pos > start && pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
			int e = pos + 1;
			if (e < text.length() && (text.charAt(e) == '+' || text.charAt(e) == '-'))
				e++;
			if (e < text.length() && Character.isDigit(text.charAt(e))) {
				pos = e;
				while (pos < text.length() && Character.isDigit(text.charAt(pos)))
					pos++;
			}
		}
		if (pos == start)
			throw error();
		return number("EXPR", text.substring(start, pos));
	}

	private boolean eat(char c) {
		skip();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private EncodingException error() {
		return ErrorFactory.create("EXPR", "EXPR: syntax error at position {0} of ''{1}''.", new Object[] { "" + (pos + 1), text });
	}
}
