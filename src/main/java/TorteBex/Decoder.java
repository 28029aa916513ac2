package TorteBex;

/** Turns bytes (a part's, or a reply's) into text in the charset its owner knows of. */
public interface Decoder {
	/**
	 * The charset comes from the owner, not from the bytes.
	 */
	String decode(byte[] data);
}
