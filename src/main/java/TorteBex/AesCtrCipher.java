package TorteBex;

import java.io.IOException;

/** CtrCipherStream under the name the WinZip-AES writer uses: process encrypts or decrypts in place. */
class AesCtrCipher extends CtrCipherStream {
	AesCtrCipher(byte[] key) throws CryptoException {
		super(key);
	}

	void process(byte[] data) throws IOException {
		// In CTR mode the same keystream XOR both encrypts and decrypts, so one call serves both
		// directions.
		encrypt(data);
	}
}
