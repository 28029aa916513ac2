package TorteBex;

/**
 * The version of a Pkcs12Pfx, taken as it comes.
 */
class PfxVersion extends RecordBase {
}
