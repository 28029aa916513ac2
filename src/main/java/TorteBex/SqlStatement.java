package TorteBex;

import java.util.ArrayList;

/**
 * A parsed SQL statement. parse reads the first keyword and hands the rest of the text to the
 * statement class it names.
 */
public class SqlStatement {
	public String table;
	public Condition where;
	public ArrayList<ColumnAlias> aliases = new ArrayList<ColumnAlias>();
	/** How many ? parameters the statement holds; the n-th is named @pn. */
	public int parameterCount;

	public SqlStatement() {
	}

	/**
	 * Only the first keyword picks the statement class. The rest of the text is parsed by that
	 * class's constructor from the same tokenizer. An empty statement, or one that starts with a
	 * symbol, arrives here as keyword "".
	 */
	public static SqlStatement parse(String sql) throws Exception {
		SqlTokenizer fmt = new SqlTokenizer(sql);
		String keyword = SqlTokens.nextWord(fmt);
		SqlStatement statement = null;
		if (keyword.equalsIgnoreCase("SELECT")) {
			statement = new SelectStatement(fmt);
		} else if (keyword.equalsIgnoreCase("INSERT")) {
			statement = new InsertStatement(fmt);
		} else if (keyword.equalsIgnoreCase("UPDATE")) {
			statement = new UpdateStatement(fmt);
		} else if (keyword.equalsIgnoreCase("DELETE")) {
			statement = new DeleteStatement(fmt);
		} else if (keyword.equalsIgnoreCase("SET")) {
			// SET returns here, so the trailing-text check below does not run for it.
			return new SetStatement(fmt);
		} else {
			SqlErrors.raise("sqlSyntaxException", "Syntax error: unknown statement {0}.", new Object[] { keyword });
		}
		// Only whitespace and semicolons may follow a complete statement; anything else is
		// reported at its first token.
		if (!fmt.atEnd()) {
			SqlErrors.raise("sqlSyntaxException", "Syntax error near {0}.", new Object[] { fmt.peek().text });
		}
		return statement;
	}

	/**
	 * Reads the next non-whitespace token, failing at the end.
	 */
	protected static SqlTokenizer.Token expectToken(SqlTokenizer fmt) throws Exception {
		SqlTokens.skipWhitespace(fmt);
		SqlTokenizer.Token token = fmt.next();
		if (token.type == SqlTokenizer.TokenType.End) {
			SqlErrors.raise("sqlSyntaxException", "Syntax error: unexpected end of statement.", null);
		}
		// Only consuming reads through expectToken record the last token; accept does not.
		fmt.setLastToken(token.text);
		return token;
	}

	protected static void expect(SqlTokenizer fmt, String text) throws Exception {
		SqlTokenizer.Token token = expectToken(fmt);
		// A quoted string never matches, so 'AND' is not taken as the keyword AND. The comparison
		// ignores case.
		if (!token.text.equalsIgnoreCase(text) || token.type == SqlTokenizer.TokenType.Str) {
			SqlErrors.raise("sqlSyntaxException", "Syntax error: {0} expected near {1}.", new Object[] { text, token.text });
		}
	}

	/**
	 * True, and the token is consumed, when the next token is the given keyword or symbol.
	 */
	protected static boolean accept(SqlTokenizer fmt, String text) throws Exception {
		SqlTokens.skipWhitespace(fmt);
		SqlTokenizer.Token token = fmt.peek();
		// Leading whitespace is consumed even when the token does not match. A non-matching token
		// stays peeked.
		if (token.type != SqlTokenizer.TokenType.Str && token.text.equalsIgnoreCase(text)) {
			fmt.next();
			return true;
		}
		return false;
	}

	protected static String readName(SqlTokenizer fmt) throws Exception {
		SqlTokenizer.Token token = expectToken(fmt);
		if (token.type != SqlTokenizer.TokenType.Word && token.type != SqlTokenizer.TokenType.QuotedName) {
			SqlErrors.raise("sqlSyntaxException", "Syntax error: a name was expected near {0}.", new Object[] { token.text });
		}
		return token.text;
	}

	/**
	 * A table: a sheet, a defined name, or a sheet with a range (Sheet1#A1:C9).
	 */
	protected void readTable(SqlTokenizer fmt) throws Exception {
		table = readName(fmt);
		// Parts join only while no whitespace intervenes, since peek does not skip it. '#' is a
		// word character, so "Sheet1#A1:C9" arrives as the word "Sheet1#A1", then ":" and "C9".
		while (fmt.peek().text.equals(":") || fmt.peek().text.equals("#")) {
			table += fmt.next().text;
			SqlTokenizer.Token part = fmt.peek();
			if (part.type == SqlTokenizer.TokenType.Word || part.type == SqlTokenizer.TokenType.Symbol && part.text.equals("*")) {
				table += fmt.next().text;
			}
		}
	}

	/**
	 * A value: a string or number literal, NULL, or a parameter (? or @name).
	 */
	protected TypedValue readValue(SqlTokenizer fmt) throws Exception {
		SqlTokenizer.Token token = expectToken(fmt);
		if (token.type == SqlTokenizer.TokenType.Str) {
			return new TypedValue(token.text, ValueType.Str);
		}
		// Each ? is numbered in reading order from 1: the first is @p1, the second @p2.
		if (token.text.equals("?")) {
			return new TypedValue("@p" + (++parameterCount), ValueType.Parameter);
		}
		String sign = "";
		// A leading '+' is dropped and a '-' is kept as a prefix. A signed @name or NULL falls
		// through to the error.
		if (token.text.equals("-") || token.text.equals("+")) {
			sign = token.text.equals("-") ? "-" : "";
			token = expectToken(fmt);
		}
		if (token.type == SqlTokenizer.TokenType.Word) {
			if (token.text.startsWith("@") && sign.isEmpty()) {
				return new TypedValue(token.text, ValueType.Parameter);
			}
			if (token.text.equalsIgnoreCase("NULL") && sign.isEmpty()) {
				return new TypedValue(null, ValueType.Null);
			}
			if (token.text.equalsIgnoreCase("TRUE") || token.text.equalsIgnoreCase("FALSE")) {
				return new TypedValue(token.text.toLowerCase(), ValueType.Str);
			}
			// '.' is a word character, so "1.5" is one token. The number text is kept as written:
			// "-1.50" stays "-1.50".
			try {
				Double.parseDouble(token.text);
				return new TypedValue(sign + token.text, ValueType.Number);
			} catch (NumberFormatException e) {
				// not a number: falls through to the error
			}
		}
		SqlErrors.raise("sqlSyntaxException", "Syntax error: a value was expected near {0}.", new Object[] { token.text });
		// Reached only if raise returns.
		return null;
	}

	/**
	 * condition := and-term (OR and-term)*; and-term := primary (AND primary)*;
	 * primary := ( condition ) | column operator value.
	 */
	protected Condition readCondition(SqlTokenizer fmt) throws Exception {
		// OR binds looser than AND, and both are left-associative: a OR b AND c reads as a OR (b
		// AND c).
		Condition left = readAndTerm(fmt);
		while (accept(fmt, "OR")) {
			left = new LogicalCondition(left, LogicalCondition.Operator.Or, readAndTerm(fmt));
		}
		return left;
	}

	private Condition readAndTerm(SqlTokenizer fmt) throws Exception {
		Condition left = readPrimary(fmt);
		while (accept(fmt, "AND")) {
			left = new LogicalCondition(left, LogicalCondition.Operator.And, readPrimary(fmt));
		}
		return left;
	}

	private Condition readPrimary(SqlTokenizer fmt) throws Exception {
		if (accept(fmt, "(")) {
			Condition inner = readCondition(fmt);
			expect(fmt, ")");
			return inner;
		}
		SelectColumn column = new SelectColumn(readName(fmt));
		// The operator is exactly one token; the tokenizer delivers <=, >=, <> and != whole. The
		// list match is case-sensitive.
		String operator = expectToken(fmt).text;
		if (!java.util.Arrays.asList(ProviderMetadata.getComparisonOperators()).contains(operator)) {
			SqlErrors.raise("sqlSyntaxException", "Syntax error: unknown operator {0}.", new Object[] { operator });
		}
		return new ComparisonCondition(column, operator, readValue(fmt));
	}
}
