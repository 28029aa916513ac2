package TorteBex;

/**
 * The digest algorithm of a SignerInfo, taken as it comes.
 */
class DigestAlgorithmField extends RecordBase {
}
