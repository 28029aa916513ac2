package TorteBex;

/**
 * Evaluates the formulas of a statement's _query item: OrderBy and OrderByq (the ORDER BY list,
 * names bracketed in the q form) and limit; other names give "".
 */
public class QueryFormulaProvider implements FormulaProvider {
	public QueryFormulaProvider() {
	}

	public String evaluateFormula(String name, FormulaContext ctx) throws EncodingException {
		// Gives "" when there is no query or its statement is not a SELECT.
		SqlStatement statement = ctx.query == null ? null : ctx.query.getStatement();
		if (!(statement instanceof SelectStatement)) {
			return "";
		}
		SelectStatement select = (SelectStatement) statement;
		if (name.equalsIgnoreCase("OrderBy") || name.equalsIgnoreCase("OrderByq")) {
			boolean quoted = name.equalsIgnoreCase("OrderByq");
			StringBuilder orderBy = new StringBuilder();
			for (int i = 0; i < select.orderBy.size(); i++) {
				String column = select.orderBy.get(i);
				orderBy.append(i > 0 ? ", " : "").append(quoted ? "[" + column + "]" : column);
				// orderDirections runs parallel to orderBy. ASC is written out explicitly, not
				// left implied.
				orderBy.append(select.orderDirections.get(i) == SortDirection.Desc ? " DESC" : " ASC");
			}
			return orderBy.toString();
		}
		if (name.equalsIgnoreCase("limit")) {
			// The limit covers the skipped rows as well: limit 10 with offset 20 gives "30". A
			// negative limit means none and gives "".
			return select.limit < 0 ? "" : String.valueOf(select.limit + select.offset);
		}
		return "";
	}
}
