package TorteBex;

/**
 * The first part of a signed object, taken as it comes.
 */
class HeaderRecord extends RecordBase {
}
