package TorteBex;

/**
 * The optional extensions field of a certificate body.
 */
class ExtensionsField extends RawField {
}
