package TorteBex;

/** HMAC-SHA1 with its key, as the WinZip-AES writer authenticates with it. */
class MacTransform extends HmacSha1 {
	/**
	 * The key is set at construction, so the MAC is ready before any data arrives.
	 */
	MacTransform(byte[] key) {
		setKey(key);
	}
}
