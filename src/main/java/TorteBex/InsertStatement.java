package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO table (column, ...) VALUES (value, ...).
 */
public class InsertStatement extends SqlStatement {
	public List<String> columns = new ArrayList<String>();
	public List<TypedValue> values = new ArrayList<TypedValue>();

	public InsertStatement(SqlTokenizer fmt) throws Exception {
		expect(fmt, "INTO");
		readTable(fmt);
		expect(fmt, "(");
		// The do-while reads one name before looking for a comma, so at least one column and one
		// value are required.
		do {
			columns.add(readName(fmt));
		} while (accept(fmt, ","));
		expect(fmt, ")");
		expect(fmt, "VALUES");
		expect(fmt, "(");
		do {
			values.add(readValue(fmt));
		} while (accept(fmt, ","));
		expect(fmt, ")");
		// Checked only after both lists are parsed; a mismatch raises sqlSyntaxException.
		if (columns.size() != values.size()) {
			SqlErrors.raise("sqlSyntaxException", "{0} columns are given {1} values.", new Object[] { columns.size(), values.size() });
		}
	}
}
