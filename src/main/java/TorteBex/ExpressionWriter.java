package TorteBex;

/**
 * Writes expression nodes in postfix order: each operator follows its operands, with its arity.
 */
class ExpressionWriter {
    private final StringBuilder out = new StringBuilder();

    public void writeOperator(String operator, int arity) throws CompressionException {
        if (arity < 0) {
            throw new CompressionException("Invalid arity " + arity + " of " + operator + ".");
        }
        // Each token is operator/arity plus a space, e.g. "+/2 "; toString trims the trailing
        // space.
        out.append(operator).append('/').append(arity).append(' ');
    }

    @Override
    public String toString() {
        return out.toString().trim();
    }
}
