package TorteBex;

/**
 * Receives the written form of a formula, one node after the other.
 */
interface ExpressionWriter {
    void writeOperator(String operator, int arity) throws CompressionException;
}
