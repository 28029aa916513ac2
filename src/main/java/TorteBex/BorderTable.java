package TorteBex;

import java.util.Vector;

/**
 * The border entries of the styles part.
 */
public class BorderTable {
    private final Vector<Border> items = new Vector<Border>();

    public void add(Border item) {
        items.add(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    /** The index of an equal entry, adding the entry when there is none. */
    public int getOrAdd(Border item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.sameAs(items.get(i))) {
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
        for (Border item : items) {
            sb.append(item.toXml());
        }
        return sb.toString();
    }
}
