package TorteBex;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A collection view over a wrapped collection: elements are converted on the way out (toOuter)
 * and on the way in (toInner); writes fail when readOnly is set.
 */
public abstract class ConvertingCollection<OUT_T, IN_T> extends AbstractCollection<OUT_T> {
	private final Collection wrapped;
	/**
	 * Not final, so a subclass can change the mode after construction.
	 */
	protected boolean readOnly;

	public ConvertingCollection(Collection wrapped, boolean readOnly) {
		this.wrapped = wrapped;
		this.readOnly = readOnly;
	}

	protected abstract OUT_T toOuter(IN_T in);

	protected abstract IN_T toInner(OUT_T out);

	/**
	 * The argument goes to toInner unchecked, so toInner must cope with any object passed to
	 * contains or remove.
	 */
	protected Object convertIn(OUT_T o) {
		return toInner(o);
	}

	protected OUT_T convertOut(Object o) {
		// Unchecked cast: an element of another type fails only where toOuter uses it.
		return toOuter((IN_T) o);
	}

	protected void checkWritable() {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
	}

	public int size() {
		// No conversion is needed, so the size is always that of the wrapped collection.
		return wrapped.size();
	}

	public Iterator<OUT_T> iterator() {
		final Iterator it = wrapped.iterator();
		return new Iterator<OUT_T>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public OUT_T next() {
				return convertOut(it.next());
			}

			public void remove() {
				// A removal through the iterator is a write as well and obeys readOnly.
				checkWritable();
				it.remove();
			}
		};
	}

	public boolean contains(Object o) {
		// Equality is tested on the inner form, so toInner has to give an element equal to the one
		// stored.
		return wrapped.contains(convertIn((OUT_T) o));
	}

	public boolean add(OUT_T o) {
		checkWritable();
		return wrapped.add(convertIn(o));
	}

	public boolean remove(Object o) {
		checkWritable();
		return wrapped.remove(convertIn((OUT_T) o));
	}

	public void clear() {
		checkWritable();
		wrapped.clear();
	}
}
