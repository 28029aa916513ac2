package TorteBex;

import java.util.List;

/**
 * What a formula over a statement is evaluated against: the statement's query, the columns of
 * its table (GetColumns rows) and the values bound to its parameters.
 */
public class FormulaContext {
	public SqlQuery query;
	/**
	 * A raw list of GetColumns rows; its element type is not fixed here.
	 */
	public List columns;
	public List<ParameterBinding> values;

	public FormulaContext(SqlQuery query, List columns, List<ParameterBinding> values) {
		this.query = query;
		this.columns = columns;
		this.values = values;
	}
}
