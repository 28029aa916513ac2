package TorteBex;

/**
 * Implements the unary minus operation. 
 * 
 * The syntax of the operation is
 * <blockquote><code>- <i>value</i></code></blockquote>
 * where <var>value</var> is the operand for which the negation is calculated.
 *
 */
class NegateFunction extends OperatorFunction {
    @Override
    public Object evaluate(Object[] operands, boolean date1904) {
        double[] dops = new double[1];
        // An operand that cannot be converted to a number gives the VALUE error instead of an
        // exception.
        if (!ValueConverter.toDouble(operands[0], dops, date1904)) {
            return ErrorValue.VALUE;
        }
        // With a value of 3 the result is -3.
        return ValueConverter.fromDouble(-1.0 * dops[0]);
    }

    /**
     * Returns the string "-".
     */
    @Override
    public String getName() {
        return "-";
    }

    /**
     * Returns the precedence of the minus function (6).
     */
    @Override
    public int getPrecedence() {
        return 6;
    }

}
