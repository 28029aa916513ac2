package TorteBex;

/**
 * Turns received bytes into text in the charset its owner knows of.
 */
public interface Decoder {
	String decode(byte[] data);
}
