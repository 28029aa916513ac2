package TorteBex;

/** Random bytes from the RC4 keystream, keyed from SecureRandom or by setSeed. */
public class Rc4RandomGenerator extends RandomNumberGenerator {
	private final Rc4Keystream keystream = new Rc4Keystream();

	public Rc4RandomGenerator() {
		keystream.init(CipherFactory.randomBytes(32));
	}

	@Override
	public void setSeed(byte[] seed) {
		// The seed replaces the key and restarts the stream, so later output depends only on the
		// seed.
		keystream.init(seed);
	}

	@Override
	public void nextBytes(byte[] buf) {
		keystream.fill(buf);
	}
}
