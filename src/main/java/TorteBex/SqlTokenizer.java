package TorteBex;

/**
 * The SQL tokenizer over a statement's text: words (names, keywords, numbers, @variables),
 * quoted strings, quoted names ([..] or ".."), whitespace and one-character symbols (two for
 * <=, >=, <> and !=). It also renders typed values as SQL literals.
 */
public class SqlTokenizer {
	public enum TokenType { Word, Str, QuotedName, Whitespace, Symbol, End }

	public static class Token {
		public final String text;
		public final TokenType type;

		Token(String text, TokenType type) {
			this.text = text;
			this.type = type;
		}
	}

	/**
	 * Shared end token: once pos reaches the end, every peek and next returns this same instance.
	 */
	private static final Token END = new Token("", TokenType.End);

	private final String sql;
	private int pos;
	private Token peeked;
	private String lastToken = "";

	public SqlTokenizer(String sql) {
		// A null statement reads as empty text, so the first token is END.
		this.sql = sql == null ? "" : sql;
	}

	public String lastToken() {
		return lastToken;
	}

	void setLastToken(String text) {
		lastToken = text;
	}

	/**
	 * True when nothing but whitespace or a closing semicolon is left.
	 */
	public boolean atEnd() {
		// A peeked token has already moved pos past itself, so it must be judged here before
		// scanning the remaining text.
		if (peeked != null && peeked.type != TokenType.End && peeked.type != TokenType.Whitespace && !peeked.text.equals(";")) {
			return false;
		}
		int i = pos;
		while (i < sql.length() && (Character.isWhitespace(sql.charAt(i)) || sql.charAt(i) == ';')) {
			i++;
		}
		return i >= sql.length();
	}

	public Token peek() throws Exception {
		if (peeked == null) {
			peeked = read();
		}
		return peeked;
	}

	public Token next() throws Exception {
		Token token = peek();
		peeked = null;
		return token;
	}

	private Token read() throws Exception {
		if (pos >= sql.length()) {
			return END;
		}
		int start = pos;
		char c = sql.charAt(pos);
		if (Character.isWhitespace(c)) {
			while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos))) {
				pos++;
			}
			return new Token(sql.substring(start, pos), TokenType.Whitespace);
		}
		// Digits, '.', '@', '#' and '$' are word characters, so 1.5, dbo.t and @p1 each come out
		// as one word.
		if (isWordChar(c)) {
			while (pos < sql.length() && isWordChar(sql.charAt(pos))) {
				pos++;
			}
			return new Token(sql.substring(start, pos), TokenType.Word);
		}
		if (c == '\'') {
			StringBuilder text = new StringBuilder();
			pos++;
			while (true) {
				if (pos >= sql.length()) {
					SqlErrors.raise("sqlSyntaxException", "Unterminated string starting at {0}.", new Object[] { start });
				}
				char d = sql.charAt(pos++);
				if (d == '\'') {
					// A doubled quote inside a string is one quote: 'it''s' reads as it's.
					if (pos < sql.length() && sql.charAt(pos) == '\'') {
						text.append('\'');
						pos++;
					} else {
						break;
					}
				} else {
					text.append(d);
				}
			}
			return new Token(text.toString(), TokenType.Str);
		}
		if (c == '[' || c == '"' || c == '`') {
			char close = c == '[' ? ']' : c;
			// Quoted names have no escape; the name ends at the first closing character.
			int end = sql.indexOf(close, pos + 1);
			if (end < 0) {
				SqlErrors.raise("sqlSyntaxException", "Unterminated name starting at {0}.", new Object[] { start });
			}
			pos = end + 1;
			return new Token(sql.substring(start + 1, end), TokenType.QuotedName);
		}
		// Past the first character, one more is checked to form a two-character operator.
		pos++;
		if (pos < sql.length()) {
			String two = sql.substring(start, pos + 1);
			if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")) {
				pos++;
				return new Token(two, TokenType.Symbol);
			}
		}
		return new Token(String.valueOf(c), TokenType.Symbol);
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '$' || c == '#' || c == '.';
	}

	/**
	 * Renders a value as a SQL literal: strings quoted with embedded quotes doubled, numbers as
	 * written, NULL bare.
	 */
	public static String format(TypedValue value) {
		// Null text is written as NULL whatever the type.
		if (value == null || value.type == ValueType.Null || value.text == null) {
			return "NULL";
		}
		if (value.type == ValueType.Number || value.type == ValueType.Parameter) {
			return value.text;
		}
		// Example: it's becomes 'it''s'.
		return "'" + value.text.replace("'", "''") + "'";
	}
}
