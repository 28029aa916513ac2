package TorteBex;

/**
 * The middle part of a signed object, taken as it comes.
 */
class BodyRecord extends RecordBase {
}
