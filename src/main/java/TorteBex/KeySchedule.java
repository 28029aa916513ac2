package TorteBex;

/** Rc2Engine under the name the RC4-style decryptor uses. */
class KeySchedule extends Rc2Engine {
	void setKey(byte[] key) {
		init(key);
	}
}
