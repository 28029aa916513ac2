package TorteBex;

/** A WinZip-AES key strength: 1, 2 or 3 for AES-128, -192 or -256, with the key and salt lengths in bytes. */
class KeyStrength {
	private final int code;

	KeyStrength(int code) {
		if (code < 1 || code > 3)
			throw new IllegalArgumentException("Invalid AES key strength: " + code + ".");
		this.code = code;
	}

	int getKeyLength() {
		// Codes 1, 2 and 3 give keys of 16, 24 and 32 bytes.
		return 8 + 8 * code;
	}

	int getSaltLength() {
		// Codes 1, 2 and 3 give salts of 8, 12 and 16 bytes.
		return 4 + 4 * code;
	}
}
