package TorteBex;

/**
 * Joins two conditions with And or Or; left and right are the operands.
 */
public class LogicalCondition extends Condition {
	public enum Operator { And, Or }

	public Condition left;
	public Condition right;
	public Operator operator;

	public LogicalCondition(Condition left, Operator operator, Condition right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}
}
