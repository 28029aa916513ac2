package TorteBex;

/** A source of random numbers and bytes. */
public class RandomSource extends java.util.Random {
	public void fillBytes(byte[] bytes) {
		nextBytes(bytes);
	}
}
