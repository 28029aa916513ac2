package TorteBex;

/**
 * The optional unauthenticated attributes [1] of a SignerInfo, taken as it comes.
 */
class UnauthenticatedAttributes extends RecordBase {
}
