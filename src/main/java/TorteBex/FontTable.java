package TorteBex;

import java.util.Vector;

/**
 * The font entries of the styles part.
 */
public class FontTable {
    private final Vector<Font> items = new Vector<Font>();

    public void add(Font item) {
        items.add(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    /** The index of an equal entry, adding the entry when there is none. */
    public int getOrAdd(Font item) {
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
        for (Font item : items) {
            sb.append(item.toXml());
        }
        return sb.toString();
    }
}
