/*
 * Binary expression node: fixes its arity at two and writes its operator with that arity.
 */
package TorteBex;

class BinaryExpressionNode extends ExpressionNode
{
    public BinaryExpressionNode() {
        this.arity = 2;
    }
    
    @Override
    public void write(final ExpressionWriter ser) throws CompressionException {
        ser.writeOperator(this.operator, this.arity);
    }
}
