package TorteBex;

/**
 * Base of the holders of an attribute's value; it keeps the formatter the attribute belongs to.
 */
public abstract class AttributeBase {
	protected final ValueFormatter parent;

	protected AttributeBase(ValueFormatter parent) {
		this.parent = parent;
	}

	public ValueFormatter getParent() {
		return parent;
	}
}
