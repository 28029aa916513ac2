package TorteBex;

/**
 * The optional authenticated attributes [0] of a SignerInfo, taken as it comes.
 */
class AuthenticatedAttributes extends RecordBase {
}
