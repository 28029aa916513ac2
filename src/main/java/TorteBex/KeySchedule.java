package TorteBex;

/** Rc4Keystream under the name the RC4-style decryptor uses. */
class KeySchedule extends Rc4Keystream {
	void setKey(byte[] key) {
		// Only renames init; no other step is added.
		init(key);
	}
}
