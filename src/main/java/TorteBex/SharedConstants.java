package TorteBex;

/** Constants shared by the stream classes. */
class SharedConstants {
	/**
	 * A zero-length array cannot be changed, so one instance serves every caller.
	 */
	static final byte[] EMPTY_BYTES = new byte[0];
}
