package TorteBex;

/**
 * Base of the holders of an attribute's value; it keeps the formatter the attribute belongs to.
 */
public abstract class AttributeBase {
	protected final SqlTokenizer parent;

	protected AttributeBase(SqlTokenizer parent) {
		this.parent = parent;
	}

	public SqlTokenizer getParent() {
		return parent;
	}
}
