package TorteBex;

/**
 * column operator value, the operator one of = != <> > < >= <=.
 */
public class ComparisonCondition extends Condition {
	public SelectColumn column;
	public String operator;
	/**
	 * The constant compared against; column stands left of operator.
	 */
	public TypedValue value;

	public ComparisonCondition(SelectColumn column, String operator, TypedValue value) {
		this.column = column;
		this.operator = operator;
		this.value = value;
	}
}
