package TorteBex;

/**
 * SimpleRecordSet provides a concrete implementation of RecordSet.
 */
public class SimpleRecordSet extends RecordSet {
      
}
