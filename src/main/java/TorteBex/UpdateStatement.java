package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * UPDATE table SET column = value, ... [WHERE condition].
 */
public class UpdateStatement extends SqlStatement {
	public List<String> columns = new ArrayList<String>();
	public List<TypedValue> values = new ArrayList<TypedValue>();

	public UpdateStatement(SqlTokenizer fmt) throws Exception {
		readTable(fmt);
		expect(fmt, "SET");
		// At least one assignment is read, and columns and values stay aligned by index.
		do {
			columns.add(readName(fmt));
			expect(fmt, "=");
			values.add(readValue(fmt));
		} while (accept(fmt, ","));
		// WHERE is optional, and without it the where field is left as it was.
		if (accept(fmt, "WHERE")) {
			where = readCondition(fmt);
		}
	}
}
