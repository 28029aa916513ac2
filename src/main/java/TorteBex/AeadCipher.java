package TorteBex;

/**
 * An authenticated-encryption algorithm: CipherSpec's key (checked against the secondary sizes) and
 * IV (the initialization data handed to the operators), a nonce and the tag length.
 */
public abstract class AeadCipher extends CipherSpec {
	protected KeySizes[] primarySpecs, secondarySpecs, nonceSpecs;
	protected int ivBits, keyBits, tagBits;
	protected byte[] nonce, tag;

	/** Tag lengths of 32 to 128 bits in whole bytes are accepted. */
	public void setTagBits(int bits) throws CryptoException {
		// Rejects, for example, 36 because it is not whole bytes, and 136 because it is over 128.
		if (bits < 32 || bits > 128 || bits % 8 != 0)
			throw new CryptoException("Invalid tag size: " + bits + " bits.");
		tagBits = bits;
	}

	public int getTagBits() {
		return tagBits;
	}

	public void setNonce(byte[] value) {
		// The array is cloned, so later changes to the caller's array leave the stored nonce
		// alone; null throws NullPointerException.
		nonce = value.clone();
	}

	@Override
	public boolean isValidKeySize(int value) {
		// Key sizes are checked against the secondary sizes, and legalKeySizes is overwritten on
		// every call.
		legalKeySizes = secondarySpecs;
		return super.isValidKeySize(value);
	}

	@Override
	public void generateKey() throws CryptoException {
		// 256 key bits give 32 random bytes; bits beyond a whole byte are dropped by the division.
		setKey(CipherFactory.randomBytes(keyBits / 8));
	}

	public abstract void generateNonce() throws CryptoException;

	public abstract AeadOperator createEncryptor(byte[] rawKey, byte[] iv, byte[] nonce) throws CryptoException;

	public abstract AeadOperator createDecryptor(byte[] rawKey, byte[] iv, byte[] nonce, byte[] tag) throws CryptoException;

	/** Encrypts with the stored key, IV and nonce (a missing nonce is generated). */
	@Override
	public CipherTransform newEncryptor(byte[] key, byte[] iv) throws CryptoException {
		// Only a null nonce calls generateNonce; a nonce already set is passed on as is.
		if (nonce == null)
			generateNonce();
		return createEncryptor(key, iv, nonce);
	}

	/** Decrypts with the stored key, IV and nonce; the expected tag is the one set by setTag. */
	@Override
	public CipherTransform newDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// Nonce and tag are passed as stored, so either is null if it was never set.
		return createDecryptor(key, iv, nonce, tag);
	}

	public void setTag(byte[] value) {
		tag = value.clone();
	}
}
