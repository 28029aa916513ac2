/*
 * SHA1 digest that passes the name and an optional digest type, null by default, to DigestBase.
 */
package TorteBex;

public class Sha1Digest extends DigestBase {
	
	public Sha1Digest() throws NoSuchDigestException {			
		this(null);
	}

	public Sha1Digest(byte[] digestType) throws NoSuchDigestException {			
		super("SHA1", digestType);

	}
}
