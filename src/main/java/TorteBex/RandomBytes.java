package TorteBex;

/** Random bytes from SecureRandom. */
class RandomBytes {
	/**
	 * Each call draws count new bytes.
	 */
	static byte[] generate(int count) {
		return CipherFactory.randomBytes(count);
	}
}
