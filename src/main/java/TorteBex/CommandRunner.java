package TorteBex;

/**
 * Runs commands for an operation: a command with an input item, each output row handed to the
 * callback; and the column list of a table.
 */
public interface CommandRunner {
	void runCommand(Object handler, ValueItem input, OperationCallback callback);

	/**
	 * Gives the columns of the query's table as value items.
	 */
	ValueItem[] runQuery(ColumnListCommand query, ValueItem input);
}
