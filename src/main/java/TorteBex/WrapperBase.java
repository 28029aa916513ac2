package TorteBex;

/**
 * Base of the holders that a formatter wraps its value in; it keeps that formatter.
 */
public abstract class WrapperBase {
	protected final ValueFormatter parent;

	protected WrapperBase(ValueFormatter parent) {
		this.parent = parent;
	}

	public ValueFormatter getParent() {
		return parent;
	}
}
