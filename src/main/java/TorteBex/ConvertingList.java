/*
 * Presents a List of one element type as a List of another, converting elements on the way in and
 * on the way out. Subclasses supply toOuter and toInner, and the index-based methods use the
 * inherited convertIn and convertOut. Writes go straight through to the wrapped list unless the
 * view is read-only, in which case add, remove and set throw UnsupportedOperationException.
 * Iterators and sub-lists are new anonymous views over the wrapped list's own iterator or
 * sub-list. They forward conversion back to this list, so they share its data and its read-only
 * setting.
 */
package TorteBex;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public abstract class ConvertingList<OUT_T, IN_T> extends ConvertingCollection<OUT_T, IN_T> implements List<OUT_T> {

  /**
   * Kept as a raw List so that index-based calls can reach the wrapped list; the same object is
   * also handed to the superclass.
   */
  private List wrapped = null;

  public ConvertingList(List wrapped, boolean readOnly) {
    super(wrapped, readOnly);
    this.wrapped = wrapped;
  }

  public void add(int i, OUT_T o) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    wrapped.add(i, convertIn(o));
  }
  
  public boolean addAll(int index, Collection<? extends OUT_T> c) {
    throw new RuntimeException("AddAll is not yet implemented.");
  }

  public OUT_T get(int index) {
    return convertOut(wrapped.get(index));
  }
 
  public int indexOf(Object o) {
    // The cast is unchecked. The argument is converted before the search, so matching uses the
    // wrapped list's equality on the converted element.
    return wrapped.indexOf(convertIn((OUT_T)o));
  }

  public int lastIndexOf(Object o) {
    return wrapped.lastIndexOf(convertIn((OUT_T)o));
  }

  public ListIterator<OUT_T> listIterator(int index) {
    return new ConvertingListIterator<OUT_T, IN_T>(wrapped.listIterator(index), readOnly) {
      @Override
      protected OUT_T toOuter(IN_T in) {
        return ConvertingList.this.toOuter(in);
      }
      @Override
      protected IN_T toInner(OUT_T out) {
          return ConvertingList.this.toInner(out);
      }
    };        
  }

  public ListIterator<OUT_T> listIterator() {
    return listIterator(0);
  }

  public OUT_T remove(int i) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    return convertOut(wrapped.remove(i));
  }

  public OUT_T set(int i, OUT_T o) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    return convertOut(wrapped.set(i, convertIn(o)));
  }

  public List<OUT_T> subList(int start, int end) {
    // The sub-list inherits the parent's readOnly flag. Because it wraps wrapped.subList, any
    // change made through it shows up in this list.
    return new ConvertingList<OUT_T, IN_T>(wrapped.subList(start, end), readOnly) {
      @Override
      protected OUT_T toOuter(IN_T in) {
        return ConvertingList.this.toOuter(in);
      }
      @Override
      protected IN_T toInner(OUT_T out) {
        return ConvertingList.this.toInner(out);
      }
    };    
  }
}
