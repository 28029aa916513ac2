package TorteBex;

/**
 * An alias given in a select list, with the column name it stands for.
 */
public class ColumnAlias {
	/**
	 * alias is the name shown in the select list; name is the column behind it.
	 */
	public String alias;
	public String name;

	public ColumnAlias(String alias, String name) {
		this.alias = alias;
		this.name = name;
	}
}
