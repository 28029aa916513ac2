package TorteBex;

import java.util.Iterator;

/**
 * Enumerates what an iterator walks.
 */
public class IteratorEnumeration implements ObjectEnumeration {
	private final Iterator iterator;

	public IteratorEnumeration(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public Object nextElement() {
		// Past the end, the iterator's own exception comes through, NoSuchElementException for
		// standard iterators.
		return iterator.next();
	}
}
