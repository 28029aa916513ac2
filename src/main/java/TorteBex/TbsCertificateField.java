package TorteBex;

/**
 * The to-be-signed body of a SignedCertificate, taken as it comes.
 */
class TbsCertificateField extends RecordBase {
}
