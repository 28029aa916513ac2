package TorteBex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric algorithm: key and IV handling (from CipherSpec), the block mode (1 CBC, 2 ECB), the
 * padding (1 none, 2 PKCS #7) and the factories of its encrypting and decrypting transforms. A decryptor runs in mode + 2.
 */
public abstract class SymmetricAlgorithmBase extends CipherSpec implements SymmetricAlgorithm, CipherEngine, CipherAlgorithm {
	protected KeySizes[] legalBlockSizes;
	/**
	 * By default the algorithm encrypts in CBC with PKCS #7 padding.
	 */
	protected int feedbackSize, mode = CipherBase.CBC_ENCRYPT, padding = CipherBase.PKCS7;

	/** Sets the key range and default size and the block size, all in bits. */
	protected void setSizes(int minKey, int maxKey, int skipKey, int defaultKey, int block) {
		legalKeySizes = new KeySizes[] { new KeySizes(minKey, maxKey, skipKey) };
		// Equal bounds with a skip of 0 make the block size the only legal size.
		legalBlockSizes = new KeySizes[] { new KeySizes(block, block, 0) };
		keySize = defaultKey;
		// feedbackSize follows the block size.
		blockSize = feedbackSize = block;
	}

	public void setIV(byte[] value) throws CryptoException {
		setIv(value);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void generateKey() throws CryptoException {
		// keySize is in bits: 128 gives 16 random bytes.
		setKey(CipherFactory.randomBytes(keySize / 8));
	}

	public void generateIV() throws CryptoException {
		// The IV is one block long: a 64-bit block gives 8 bytes.
		setIV(CipherFactory.randomBytes(blockSize / 8));
	}

	@Override
	public void generateIv() throws CryptoException {
		// generateIv and generateIV do the same thing under two names.
		generateIV();
	}

	public abstract BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException;

	@Override
	public CipherTransform newEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return createEncryptor(key, iv);
	}

	@Override
	public CipherTransform newDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return createDecryptor(key, iv);
	}

	public BlockCipher init(byte[] key, byte[] iv) throws CryptoException {
		// init always gives an encryptor.
		return createEncryptor(key, iv);
	}

	/** A block cipher of the JDK (AES, RC2) run block by block in the modes of CipherBase. */
	static class JdkTransform extends CipherBase {
		private final Cipher engine;

		JdkTransform(String algorithm, int blockBytes, byte[] key, byte[] iv, int mode, int options) throws CryptoException {
			super(iv, blockBytes, blockBytes, mode, options);
			try {
				// The JDK engine handles only single blocks. Chaining and padding are done by
				// CipherBase, so ECB/NoPadding keeps the JDK from adding its own.
				engine = Cipher.getInstance(algorithm + "/ECB/NoPadding");
				// isDecrypting already works here because super has taken the mode.
				engine.init(isDecrypting() ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
			} catch (java.security.GeneralSecurityException e) {
				throw new CryptoException(e);
			}
		}

		@Override
		protected void processBlock() throws Exception {
			// One block in, one block out. doFinal resets the engine for the next block.
			buffer = engine.doFinal(buffer);
		}
	}
}
