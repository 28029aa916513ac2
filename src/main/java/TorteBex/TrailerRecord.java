package TorteBex;

/**
 * The last part of a record, taken as it comes; optional where the record says so.
 */
class TrailerRecord extends RecordBase {
}
