package TorteBex;

/**
 * SHA-1 digest; the no-argument form passes null for digestType.
 */
public class Sha1Digest extends DigestBase {
	
	public Sha1Digest() throws NoSuchAlgorithmException2 {			
		this(null);
	}

	public Sha1Digest(byte[] digestType) throws NoSuchAlgorithmException2 {			
		super("SHA1", digestType);

	}
}
