package TorteBex;

/**
 * Base of the record sets.
 */
public class RecordSet {
}
