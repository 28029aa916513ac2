package TorteBex;

/**
 * An operator of the formula language, written between or before its operands.
 */
abstract class OperatorFunction extends BaseFunction {
    /**
     * Precedence decides how tightly the operator binds when operators are mixed without brackets.
     */
    public abstract int getPrecedence();

    /**
     * One operand for an operator written before it, such as a sign.
     */
    @Override
    public int getMinArgs() {
        return 1;
    }

    /**
     * Two operands for an operator written between them.
     */
    @Override
    public int getMaxArgs() {
        return 2;
    }
}
