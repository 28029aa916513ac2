package TorteBex;

/**
 * The version of a SignerInfo, taken as it comes.
 */
class SignerVersion extends RecordBase {
}
