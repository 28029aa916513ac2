package TorteBex;

/** The Triple DES key (16 or 24 bytes) that TripleDesEngine encrypts with. */
class KeyBuffer {
	byte[] key;

	void load(byte[] key) {
		// A 16-byte key becomes 24 bytes with its first 8 repeated at the end: K1 K2 K1.
		this.key = key.length == 16 ? java.util.Arrays.copyOf(key, 24) : key.clone();
		if (key.length == 16)
			System.arraycopy(key, 0, this.key, 16, 8);
	}
}
