package TorteBex;

import java.security.SecureRandom;

/** Random bytes from SecureRandom; a seed is mixed in, never replaces its own. */
public class DefaultRandomGenerator extends RandomNumberGenerator {
	private final SecureRandom random = new SecureRandom();

	@Override
	public void setSeed(byte[] seed) {
		// Adds to the existing seed, so seeding never makes the output repeatable.
		random.setSeed(seed);
	}

	@Override
	public void nextBytes(byte[] buf) {
		random.nextBytes(buf);
	}
}
