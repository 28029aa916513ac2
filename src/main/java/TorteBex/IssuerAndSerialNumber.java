package TorteBex;

/**
 * The issuer and serial number of a SignerInfo, taken as it comes.
 */
class IssuerAndSerialNumber extends RecordBase {
}
