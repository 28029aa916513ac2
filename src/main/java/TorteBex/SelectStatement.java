package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT [TOP n] * | column [[AS] alias], ... FROM table [WHERE condition]
 * [ORDER BY column [ASC|DESC], ...] [LIMIT n [OFFSET m]]. A column may be a function call.
 */
public class SelectStatement extends SqlStatement {
	/** Empty for SELECT *. */
	public List<SelectColumn> columns = new ArrayList<SelectColumn>();
	public List<String> orderBy = new ArrayList<String>();
	public List<SortDirection> orderDirections = new ArrayList<SortDirection>();
	/** -1 when no limit is given. */
	public int limit = -1;
	public int offset;

	public SelectStatement(SqlTokenizer fmt) throws Exception {
		if (accept(fmt, "TOP")) {
			// TOP n sets the same limit as LIMIT, and a later LIMIT overrides it.
			limit = readCount(fmt);
		}
		if (!accept(fmt, "*")) {
			do {
				SelectColumn column = readColumn(fmt);
				if (accept(fmt, "AS")) {
					column.alias = readName(fmt);
				} else {
					// Without AS, an alias is any word other than FROM, or a quoted name.
					SqlTokens.skipWhitespace(fmt);
					SqlTokenizer.Token next = fmt.peek();
					if ((next.type == SqlTokenizer.TokenType.Word && !next.text.equalsIgnoreCase("FROM"))
							|| next.type == SqlTokenizer.TokenType.QuotedName) {
						column.alias = readName(fmt);
					}
				}
				// Only plain columns go into aliases; a function or literal has no column name to
				// map the alias to.
				if (column.alias != null && column.function == null && column.literal == null) {
					aliases.add(new ColumnAlias(column.alias, column.name));
				}
				columns.add(column);
			} while (accept(fmt, ","));
		}
		// FROM is required; a select without a table fails here.
		expect(fmt, "FROM");
		readTable(fmt);
		if (accept(fmt, "WHERE")) {
			where = readCondition(fmt);
		}
		if (accept(fmt, "ORDER")) {
			expect(fmt, "BY");
			do {
				// ORDER BY takes names only; ASC is optional and is the default.
				orderBy.add(readName(fmt));
				SortDirection direction = SortDirection.Asc;
				if (accept(fmt, "DESC")) {
					direction = SortDirection.Desc;
				} else {
					accept(fmt, "ASC");
				}
				orderDirections.add(direction);
			} while (accept(fmt, ","));
		}
		if (accept(fmt, "LIMIT")) {
			limit = readCount(fmt);
			// OFFSET is read only after LIMIT.
			if (accept(fmt, "OFFSET")) {
				offset = readCount(fmt);
			}
		}
	}

	private static int readCount(SqlTokenizer fmt) throws Exception {
		String text = expectToken(fmt).text;
		try {
			// Only int text parses, so 1.5 or a value past 2147483647 raises a syntax error.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			SqlErrors.raise("sqlSyntaxException", "Syntax error: a number was expected near {0}.", new Object[] { text });
			return 0;
		}
	}

	/**
	 * A column name, a literal, or name(args).
	 */
	private SelectColumn readColumn(SqlTokenizer fmt) throws Exception {
		SqlTokens.skipWhitespace(fmt);
		SqlTokenizer.Token token = fmt.peek();
		// A literal starts with a string, ?, a minus sign, NULL or a digit; anything else is read
		// as a name.
		if (token.type == SqlTokenizer.TokenType.Str || token.text.equals("?") || token.text.equals("-") || token.text.equalsIgnoreCase("NULL")
				|| token.type == SqlTokenizer.TokenType.Word && Character.isDigit(token.text.charAt(0))) {
			SelectColumn literal = new SelectColumn(null);
			literal.literal = readValue(fmt);
			return literal;
		}
		String name = readName(fmt);
		SelectColumn column = new SelectColumn(name);
		// token was peeked before readName, so only an unquoted word followed by ( is a call; a
		// quoted name stays a column.
		if (token.type == SqlTokenizer.TokenType.Word && fmt.peek().text.equals("(")) {
			fmt.next();
			// A call has no column name; label builds its text from function and args instead.
			column.name = null;
			column.function = name;
			// f() leaves args empty.
			if (!accept(fmt, ")")) {
				do {
					// * is accepted as an argument, as in COUNT(*).
					SelectColumn arg = accept(fmt, "*") ? new SelectColumn("*") : readColumn(fmt);
					// This applies only to the first argument of DATEADD, DATEDIFF, DATEPART or
					// DATENAME, and only when it is not itself a call.
					if (column.args.isEmpty() && arg.function == null && name.toUpperCase().matches("DATE(ADD|DIFF|PART|NAME)")) {
						// the datepart (month, dd, ...) is a keyword, not a column
						arg.literal = new TypedValue(arg.name, ValueType.Str);
					}
					column.args.add(arg);
				} while (accept(fmt, ","));
				expect(fmt, ")");
			}
		}
		return column;
	}
}
