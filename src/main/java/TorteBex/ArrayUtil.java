package TorteBex;

import java.util.Collection;
import java.util.Iterator;

/**
 * Static helpers over collections.
 */
class ArrayUtil {
    /** Reads a collection one value at a time. */
    static ValueSource toValueSource(Collection values) {
        // One iterator is shared, so the values can be read only once; getValue past the end
        // throws NoSuchElementException.
        final Iterator it = values.iterator();
        return new ValueSource() {
            public boolean hasValue() {
                return it.hasNext();
            }

            public Object getValue() {
                return it.next();
            }
        };
    }

    static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }
}
