package TorteBex;

import java.util.ListIterator;

/**
 * A list iterator over a wrapped one that converts elements out (toOuter) and in (toInner);
 * writes fail when readOnly is set.
 */
public abstract class ConvertingListIterator<OUT_T, IN_T> implements ListIterator<OUT_T> {
	private final ListIterator wrapped;
	/**
	 * Fixed at construction, unlike readOnly in ConvertingCollection.
	 */
	private final boolean readOnly;

	public ConvertingListIterator(ListIterator wrapped, boolean readOnly) {
		this.wrapped = wrapped;
		this.readOnly = readOnly;
	}

	protected abstract OUT_T toOuter(IN_T in);

	protected abstract IN_T toInner(OUT_T out);

	private void checkWritable() {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
	}

	public boolean hasNext() {
		return wrapped.hasNext();
	}

	public OUT_T next() {
		return toOuter((IN_T) wrapped.next());
	}

	public boolean hasPrevious() {
		return wrapped.hasPrevious();
	}

	public OUT_T previous() {
		return toOuter((IN_T) wrapped.previous());
	}

	public int nextIndex() {
		// Indices are those of the wrapped list; conversion never changes positions.
		return wrapped.nextIndex();
	}

	public int previousIndex() {
		return wrapped.previousIndex();
	}

	public void remove() {
		checkWritable();
		wrapped.remove();
	}

	public void set(OUT_T o) {
		checkWritable();
		// set and add store the inner form given by toInner.
		wrapped.set(toInner(o));
	}

	public void add(OUT_T o) {
		checkWritable();
		wrapped.add(toInner(o));
	}
}
