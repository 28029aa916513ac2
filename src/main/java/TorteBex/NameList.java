package TorteBex;

import java.util.Vector;

/** The titles of a listed feed, in order. */
public class NameList extends Vector<Object> {
	/**
	 * Vector is Serializable, so the stream version is fixed here.
	 */
	private static final long serialVersionUID = 1L;
}
