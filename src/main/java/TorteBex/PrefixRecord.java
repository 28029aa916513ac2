package TorteBex;

/**
 * The first part of a DataRecord, taken as it comes.
 */
class PrefixRecord extends RecordBase {
}
