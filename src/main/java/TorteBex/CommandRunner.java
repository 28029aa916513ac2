package TorteBex;

/**
 * Runs commands for an operation: a command with an input item, each output row handed to the
 * callback; and the column list of a table.
 */
public interface CommandRunner {
	void runCommand(Object handler, ColumnInfo input, OperationCallback callback);

	ColumnInfo[] runQuery(ColumnListCommand query, ColumnInfo input);
}
