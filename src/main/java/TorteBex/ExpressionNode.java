package TorteBex;

/**
 * A node of an expression tree that is written out as its operator and arity.
 */
abstract class ExpressionNode {
    protected String operator = "";
    /**
     * Must be zero or more; ExpressionWriter rejects a negative arity.
     */
    protected int arity;

    public abstract void write(ExpressionWriter ser) throws CompressionException;
}
