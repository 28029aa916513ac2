package TorteBex;

import java.util.HashMap;

/**
 * A map whose contains tests its keys.
 */
class NameSet<K, V> extends HashMap<K, V> {
	/**
	 * This tests keys, not values as Hashtable.contains does.
	 */
	public boolean contains(Object key) {
		return containsKey(key);
	}
}
