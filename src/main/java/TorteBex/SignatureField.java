package TorteBex;

/**
 * The signature of a SignedCertificate, taken as it comes.
 */
class SignatureField extends RecordBase {
}
