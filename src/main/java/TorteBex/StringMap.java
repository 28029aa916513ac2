package TorteBex;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its insertion order and lists its keys for a for-each loop.
 */
public class StringMap<K, V> extends LinkedHashMap<K, V> {
    /**
     * Returns a copy of the key set, so the map can change while the result is iterated.
     */
    public Iterable<K> keys() {
        return new ArrayList<K>(keySet());
    }
}
