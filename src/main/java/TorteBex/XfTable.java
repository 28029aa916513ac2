package TorteBex;

import java.util.Vector;

/**
 * The xf entries of the styles part.
 */
public class XfTable {
    private final Vector<CellXf> items = new Vector<CellXf>();

    public void add(CellXf item) {
        items.add(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    /** The index of an equal entry, adding the entry when there is none. */
    public int getOrAdd(CellXf item) {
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
        for (CellXf item : items) {
            item.appendXml(sb);
        }
        return sb.toString();
    }
}
