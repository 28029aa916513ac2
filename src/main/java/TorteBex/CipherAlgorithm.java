package TorteBex;

/** An algorithm object that gives its decrypting transform for a key and IV. */
public interface CipherAlgorithm {
	/**
	 * Failures are reported as CryptoException, as in CipherEngine.init.
	 */
	CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;
}
