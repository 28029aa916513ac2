package TorteBex;

/** A source of keystream bytes. */
public interface ByteSource {
	/**
	 * The array's length sets how many keystream bytes are asked for.
	 */
	void fill(byte[] out);
}
