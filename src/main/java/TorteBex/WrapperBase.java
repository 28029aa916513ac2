package TorteBex;

/**
 * Base of the holders that a formatter wraps its value in; it keeps that formatter.
 */
public abstract class WrapperBase {
	protected final SqlTokenizer parent;

	protected WrapperBase(SqlTokenizer parent) {
		// Set once here; getParent always returns this same formatter.
		this.parent = parent;
	}

	public SqlTokenizer getParent() {
		return parent;
	}
}
