package TorteBex;

/**
 * The authenticated safe (the content) of a Pkcs12Pfx, taken as it comes.
 */
class AuthenticatedSafe extends RecordBase {
}
