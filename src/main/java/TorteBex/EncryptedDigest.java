package TorteBex;

/**
 * The encrypted digest of a SignerInfo, taken as it comes.
 */
class EncryptedDigest extends RecordBase {
}
