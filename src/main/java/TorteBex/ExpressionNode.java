package TorteBex;

/**
 * A node of a formula in written form: an operator (as the formula engine names it, "+", "&",
 * "<=" ...) and the number of operands it takes, which the node writes out.
 */
abstract class ExpressionNode {
    protected String operator;
    protected int arity;

    public abstract void write(ExpressionWriter writer) throws CompressionException;
}
