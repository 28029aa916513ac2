/*
 * Implements the ABS scalar function. evaluate requires exactly one argument, parses it to a
 * double through NumberParser, and returns its absolute value as text; any parse failure is passed
 * to NumberParser.reportError. getInfo returns a fixed descriptor string for the function.
 */
package TorteBex;

public class AbsFunction extends ScalarFunction implements Formatter {
    public String getInfo() {
        return "<rsb:info title='ABS ( numeric_expression )' desc='Returns the absolute (positive) value of the specified numeric expression.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' /><output desc='The absolute (positive) value of the specified numeric expression.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] params) throws EncodingException {
        if (params.length != 1) {
            throw ErrorFactory.create("ABS", "You must set one parameter.", new Object[0]);
        }
        // The one-element array lets tryParse hand the parsed double back as an out-parameter.
        double[] outval = new double[1];
        if (!NumberParser.tryParse(params[0], outval)) {
            NumberParser.reportError("ABS", params[0]);
        }
        // Concatenating with an empty string gives Java's default double text, so an input of -2.5
        // returns "2.5".
        return "" + Math.abs(outval[0]);
    }
}
