package TorteBex;

/**
 * Base of the entries of a list; entries can be cloned.
 */
public class ListEntry implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so fields that refer to objects are shared with the
		// original.
		return super.clone();
	}
}
