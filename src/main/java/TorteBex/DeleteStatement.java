package TorteBex;

/**
 * DELETE FROM table [WHERE condition].
 */
public class DeleteStatement extends SqlStatement {
	public DeleteStatement(SqlTokenizer fmt) throws Exception {
		expect(fmt, "FROM");
		readTable(fmt);
		// Without WHERE the condition field is left as it was.
		if (accept(fmt, "WHERE")) {
			where = readCondition(fmt);
		}
	}
}
