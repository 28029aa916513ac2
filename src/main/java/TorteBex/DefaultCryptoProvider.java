/*
 * Maps an algorithm name to a new object of the matching kind: hash, keyed hash, symmetric cipher,
 * asymmetric algorithm or random generator. Each create method lowercases the name, walks an
 * if/else chain of fixed literals and returns a fresh instance per call. A name that matches
 * nothing raises CryptoProviderException quoting the caller's own spelling. The constructor fills
 * five name lists, but the create methods shown match their own literals and do not read those
 * lists.
 */
package TorteBex;

import java.util.List;
import java.util.Vector;

/**
 * Default crypto provider.
 *
 */
class DefaultCryptoProvider extends CryptoProvider
{
	/**
	 * Filled once by the constructor; createAsymmetricAlgorithm also accepts "elgamal" and "ecc",
	 * which this list does not hold.
	 */
	private List asymmetricNames = new Vector();
	private List hashNames = new Vector();
	private List keyedHashNames = new Vector();	
	private List rngNames = new Vector();
	private List symmetricNames = new Vector();

	/**
	 * Constructor.
	 */	
	public DefaultCryptoProvider()
	{
		// The lists are instance fields set up at declaration, so they already exist when the adds
		// below run.
		super();

		// add all supported algorithm names
		asymmetricNames.add("rsa");
		asymmetricNames.add("dsa");

		hashNames.add("sha1");
		hashNames.add("sha256");
		hashNames.add("sha-256");
		hashNames.add("sha384");
		hashNames.add("sha-384");
		hashNames.add("sha512");
		hashNames.add("sha-512");
		hashNames.add("sha224");
		hashNames.add("sha-224");
		hashNames.add("md2");
		hashNames.add("md4");
		hashNames.add("md5");
		hashNames.add("md5sha1");

		keyedHashNames.add("hmacsha1");
		keyedHashNames.add("hmacsha256");
		keyedHashNames.add("hmacmd5");
		keyedHashNames.add("hmacsha224");
		keyedHashNames.add("hmacsha384");
		keyedHashNames.add("hmacsha512");
		keyedHashNames.add("hmacripemd160");

		rngNames.add("rng");
		// "rc4" is also accepted by createSymmetricAlgorithm, where it yields a cipher; the method
		// called, not the name, decides which kind of object comes back.
		rngNames.add("rc4");

		symmetricNames.add("aes");
		symmetricNames.add("3des");
		symmetricNames.add("tripledes");
		symmetricNames.add("des");
		symmetricNames.add("cast5");
		symmetricNames.add("cast128");		
		symmetricNames.add("blowfish");
		symmetricNames.add("arcfour");
	}

	/**
	 * Gets the name of the provider.
	 *
	 * @return The name of the provider.
	 */
	@Override
	public String getProviderName()
	{
		// A fixed label, the same for every instance and not derived from the lists above.
		return "Acme Labs Default Crypto Provider";
	}

	/**
	 * Creates an asymmetric algorithm.
	 *
	 * @param name The name of the algorithm to create.
	 *
	 * @return an asymmetric algorithm.
	 */
	@Override
	public AsymmetricAlgorithm createAsymmetricAlgorithm(String name) throws CryptoProviderException
	{
		// get the instance
		String currentName = name;
		// The original spelling stays in currentName for the error message. Lowercasing makes
		// "RSA" and "Rsa" both match, and a null name throws NullPointerException here before any
		// comparison.
		name = name.toLowerCase();

		if(name.equals("rsa"))
		{
			return new RsaAlgorithm();
		}
		else if(name.equals("dsa"))
		{
			return new DsaAlgorithm();
		}
		else if(name.equals("elgamal"))
		{
			return new ElGamalAlgorithm();
		}
		else if(name.equals("ecc"))
		{
			return new EccAlgorithm();
		}
		else
		{
			throw new CryptoProviderException("Could not create asymmetric algorithm: \"" + currentName + "\" not supported.");
		}	
	}

	/**
	 * Creates a hash algorithm.
	 *
	 * @param name The name of the algorithm to create.
	 *
	 * @return a hash algorithm.
	 */
	@Override
	public HashAlgorithm createHashAlgorithm(String name) throws CryptoProviderException
	{
		// get the instance
		String currentName = name;
		name = name.toLowerCase();

		// Hyphenated and plain spellings both match. For example, "SHA-256" lowercases to
		// "sha-256", misses every earlier branch and returns Sha256Hash.
		if(name.equals("sha1") || name.equals("sha-1"))
		{
			return new Sha1Hash();
		}
		else if(name.equals("md2"))
		{
			return new Md2Hash();
		}
		else if(name.equals("md4"))
		{
			return new Md4Hash();
		}
		else if(name.equals("md5"))
		{
			return new Md5Hash();
		}
		else if(name.equals("md5sha1"))
		{
			return new Md5Sha1Hash();
		}
		else if(name.equals("sha224") || name.equals("sha-224"))
		{
			return new Sha224Hash();
		}
		else if(name.equals("sha256") || name.equals("sha-256"))
		{
			return new Sha256Hash();
		}
		else if(name.equals("sha384") || name.equals("sha-384"))
		{
			return new Sha384Hash();
		}
		else if(name.equals("sha512") || name.equals("sha-512"))
		{
			return new Sha512Hash();
		}
		else if(name.equals("ripemd160") || name.equals("ripemd-160") || name.equals("md160"))
		{
			return new Ripemd160Hash();
		}
		else if(name.equals("sha3_224") || name.equals("sha3-224"))
		{
			return new Sha3_224Hash();
		}
		else if(name.equals("sha3_256") || name.equals("sha3-256"))
		{
			return new Sha3_256Hash();
		}
		else if(name.equals("sha3_384") || name.equals("sha3-384"))
		{
			return new Sha3_384Hash();
		}
		else if(name.equals("sha3_512") || name.equals("sha3-512"))
		{
			return new Sha3_512Hash();
		}
		else
		{
			throw new CryptoProviderException("Could not create hash algorithm: \"" + currentName + "\" not supported.");
		}	
	}

	/**
	 * Creates a keyed hash algorithm.
	 *
	 * @param name The name of the algorithm to create.
	 *
	 * @return a keyed hash algorithm.
	 */
	@Override
	public KeyedHashAlgorithm createKeyedHashAlgorithm(String name) throws CryptoProviderException
	{
		// get the instance
		String currentName = name;
		// Keyed hash names have no hyphenated forms. "HMAC-SHA1" becomes "hmac-sha1", matches no
		// branch and ends in the exception below.
		name = name.toLowerCase();

		if(name.equals("hmacsha1"))
		{
			return new HmacSha1();
		}
		else if(name.equals("hmacmd5"))
		{
			return new HmacMd5();
		}
		else if(name.equals("hmacsha256"))
		{
			return new HmacSha256();
		}
		else if(name.equals("hmacsha224"))
		{
			return new HmacSha224();
		}
		else if(name.equals("hmacsha384"))
		{
			return new HmacSha384();
		}
		else if(name.equals("hmacsha512"))
		{
			return new HmacSha512();
		}
		else if(name.equals("hmacripemd160"))
		{
			return new HmacRipemd160();
		}
		else
		{
			throw new CryptoProviderException("Could not create keyed hash algorithm: \"" + currentName + "\" not supported.");
		}	
	}

	/**
	 * Creates a random number generator.
	 *
	 * @param name The name of the generator to create.
	 *
	 * @return a random number generator.
	 */
	@Override
	public RandomNumberGenerator createRandomGenerator(String name) throws CryptoProviderException
	{
		// get the instance
		String currentName = name;
		name = name.toLowerCase();

		// Only the exact names "rng" and "rc4" are recognised, and any letter case works because
		// of the lowercasing above.
		if(name.equals("rng"))
		{
			return new DefaultRandomGenerator();
		}
		else if(name.equals("rc4"))
		{
			return new Rc4RandomGenerator();
		}
		else
		{
			throw new CryptoProviderException("Could not create random number generator: \"" + currentName + "\" not supported.");
		}	
	}

	/**
	 * Creates a symmetric algorithm.
	 *
	 * @param name The name of the algorithm to create.
	 *
	 * @return a symmetric algorithm.
	 */
	@Override
	public SymmetricAlgorithm createSymmetricAlgorithm(String name) throws CryptoProviderException
	{
		// get the instance
		String currentName = name;
		name = name.toLowerCase();

		// Order does not matter here, because every literal appears in only one branch.
		if(name.equals("aes"))
		{
			return new AesAlgorithm();
		}
		else if(name.equals("3des") || name.equals("tripledes"))
		{
			return new TripleDesAlgorithm();
		}
		else if(name.equals("des"))
		{
			return new DesAlgorithm();
		}
		else if(name.equals("rc2"))
		{
			return new Rc2Algorithm();
		}
		else if(name.equals("cast5") || name.equals("cast128"))
		{
			return new Cast5Algorithm();
		}
		else if(name.equals("blowfish"))
		{
			return new BlowfishAlgorithm();
		}
		else if(name.equals("twofish"))
		{
			return new TwofishAlgorithm();
		}
		else if(name.equals("idea"))
		{
			return new IdeaAlgorithm();
		}
		else if(name.equals("rc4") || name.equals("arcfour"))
		{
			return new Rc4Algorithm();
		}
		else if(name.equals("tea"))
		{
			return new TeaAlgorithm();
		}
		else if(name.equals("xtea") || name.equals("blocktea"))
		{
			return new XteaAlgorithm();
		}
		else if(name.equals("xxtea") || name.equals("correctedblocktea"))
		{
			return new XxteaAlgorithm();
		}
		else
		{
			// The message quotes currentName, so the caller sees the name exactly as passed,
			// before lowercasing.
			throw new CryptoProviderException("Could not create symmetric algorithm: \"" + currentName + "\" not supported.");
		}	
	}
}
