package TorteBex;

/**
 * Token-level reading helpers over a ValueFormatter.
 */
class SqlTokens {
	static void skipWhitespace(ValueFormatter fmt) throws Exception {
		while (fmt.peek().type == ValueFormatter.TokenType.Whitespace) {
			fmt.next();
		}
	}

	/**
	 * Skips whitespace and reads one word, recorded as the last token; a symbol such as a comma
	 * is left unread. Returns "" at the end or before a symbol.
	 */
	static String nextWord(ValueFormatter fmt) throws Exception {
		skipWhitespace(fmt);
		ValueFormatter.Token token = fmt.peek();
		String word = "";
		if (token.type == ValueFormatter.TokenType.Word || token.type == ValueFormatter.TokenType.QuotedName
				|| token.type == ValueFormatter.TokenType.Str) {
			word = fmt.next().text;
		}
		fmt.setLastToken(word);
		return word;
	}

	/**
	 * Reads the next token (after whitespace when skipWs), recorded as the last token; null at
	 * the end.
	 */
	static String nextToken(ValueFormatter fmt, boolean skipWs) throws Exception {
		if (skipWs) {
			skipWhitespace(fmt);
		}
		ValueFormatter.Token token = fmt.next();
		if (token.type == ValueFormatter.TokenType.End) {
			return null;
		}
		fmt.setLastToken(token.text);
		return token.text;
	}
}
