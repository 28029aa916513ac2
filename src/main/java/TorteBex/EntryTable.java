package TorteBex;

import java.util.Vector;

/**
 * A table of the styles part (fonts, fills, borders, xfs): entries by index, equal entries kept
 * once by getOrAdd.
 */
public abstract class EntryTable<T> {
    private final Vector<T> items = new Vector<T>();

    /**
     * add never checks for equal entries, so duplicates can occur; getOrAdd then finds only the
     * first.
     */
    public void add(T item) {
        items.add(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    /** The index of an equal entry, adding the entry when there is none. */
    public int getOrAdd(T item) {
        // Linear search, and the first equal entry wins. Example: an entry equal to index 2
        // returns 2 and nothing is added.
        for (int i = 0; i < items.size(); i++) {
            if (same(item, items.get(i))) {
                return i;
            }
        }
        items.add(item);
        return items.size() - 1;
    }

    public int count() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        // Entries are written in index order, so each entry's position matches its index.
        for (T item : items) {
            appendXml(sb, item);
        }
        return sb.toString();
    }

    protected abstract boolean same(T a, T b);

    protected abstract void appendXml(StringBuffer sb, T item);
}
