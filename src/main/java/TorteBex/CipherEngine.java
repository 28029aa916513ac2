package TorteBex;

/** An algorithm object that gives its encrypting transform for a key and IV. */
public interface CipherEngine {
	/**
	 * CipherFactory.getCipher casts the algorithm objects it gets to this type.
	 */
	BlockCipher init(byte[] key, byte[] iv) throws CryptoException;
}
