package TorteBex;

/**
 * The output the AsnElement records encode into.
 */
class EncodeBuffer extends AsnWriter {
}
