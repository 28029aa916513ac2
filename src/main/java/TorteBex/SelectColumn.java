package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of a select list or condition: a column name, a literal, or a function call over
 * such columns, with its alias.
 */
public class SelectColumn {
	public String name;
	public TypedValue literal;
	public String function;
	public List<SelectColumn> args = new ArrayList<SelectColumn>();
	public String alias;

	public SelectColumn(String name) {
		this.name = name;
	}

	/**
	 * The name the column has in a result: its alias, else its column name or function text.
	 */
	public String label() {
		if (alias != null) {
			return alias;
		}
		if (function == null) {
			// A literal is labelled by its text, so SELECT 1 gets the label 1.
			return literal != null ? literal.text : name;
		}
		StringBuilder text = new StringBuilder(function).append('(');
		for (int i = 0; i < args.size(); i++) {
			// Argument labels are joined by bare commas, e.g. CONCAT(a,b); an argument's alias
			// takes the place of its text.
			text.append(i > 0 ? "," : "").append(args.get(i).label());
		}
		return text.append(')').toString();
	}
}
