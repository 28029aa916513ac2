package TorteBex;

/**
 * Token-level reading helpers over a SqlTokenizer.
 */
class SqlTokens {
	static void skipWhitespace(SqlTokenizer fmt) throws Exception {
		while (fmt.peek().type == SqlTokenizer.TokenType.Whitespace) {
			fmt.next();
		}
	}

	/**
	 * Skips whitespace and reads one word, recorded as the last token; a symbol such as a comma
	 * is left unread. Returns "" at the end or before a symbol.
	 */
	static String nextWord(SqlTokenizer fmt) throws Exception {
		skipWhitespace(fmt);
		SqlTokenizer.Token token = fmt.peek();
		String word = "";
		// A quoted string counts as a word here.
		if (token.type == SqlTokenizer.TokenType.Word || token.type == SqlTokenizer.TokenType.QuotedName
				|| token.type == SqlTokenizer.TokenType.Str) {
			word = fmt.next().text;
		}
		// "" is recorded when nothing is read, replacing the previous last token.
		fmt.setLastToken(word);
		return word;
	}

	/**
	 * Reads the next token (after whitespace when skipWs), recorded as the last token; null at
	 * the end.
	 */
	static String nextToken(SqlTokenizer fmt, boolean skipWs) throws Exception {
		if (skipWs) {
			skipWhitespace(fmt);
		}
		// Without skipWs a whitespace token is returned as its text.
		SqlTokenizer.Token token = fmt.next();
		if (token.type == SqlTokenizer.TokenType.End) {
			return null;
		}
		fmt.setLastToken(token.text);
		return token.text;
	}
}
