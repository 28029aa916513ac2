package TorteBex;

/**
 * The digest encryption algorithm of a SignerInfo, taken as it comes.
 */
class DigestEncryptionAlgorithmField extends RecordBase {
}
