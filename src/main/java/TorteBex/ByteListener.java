package TorteBex;

/**
 * Receives each chunk of bytes written.
 */
public interface ByteListener {
	/**
	 * The chunk is the len bytes of b starting at off.
	 */
	void onBytes(byte[] b, int off, int len);
}
