package TorteBex;

/** Creates crypto algorithms by name. */
public abstract class CryptoProvider {
	public abstract String getProviderName();

	/**
	 * Each create method throws CryptoProviderException when it cannot create the named algorithm.
	 */
	public abstract AsymmetricAlgorithm createAsymmetricAlgorithm(String name) throws CryptoProviderException;

	public abstract HashAlgorithm createHashAlgorithm(String name) throws CryptoProviderException;

	public abstract KeyedHashAlgorithm createKeyedHashAlgorithm(String name) throws CryptoProviderException;

	public abstract RandomNumberGenerator createRandomGenerator(String name) throws CryptoProviderException;

	public abstract SymmetricAlgorithm createSymmetricAlgorithm(String name) throws CryptoProviderException;
}
