package TorteBex;

/**
 * Base of the named data values; they can be cloned.
 */
public class DataItem implements Cloneable {
}
