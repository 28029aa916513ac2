/*
 * Holds a Vector of NameValuePair items that callers read and change directly through getItems.
 */
package TorteBex;

import java.util.Vector;

public class ItemList implements Cloneable {
    private Vector items;

    public ItemList() {
        this.items = new Vector();
        this.clear();
    }

    public Vector getItems() {
        return this.items;
    }

    public void addAll(Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            // An element that is not a NameValuePair throws ClassCastException, and the elements
            // before it stay added.
            NameValuePair item = (NameValuePair) vector.get(i);
            this.items.add(item);
        }
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Object.clone is shallow, so the clone shares the same Vector with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
