package TorteBex;

/** A random number generator as the crypto provider hands it out. */
public abstract class RandomNumberGenerator extends RandomGenerator {
}
