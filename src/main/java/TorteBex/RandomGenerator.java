package TorteBex;

/**
 * Provides abstract interface to random number generator.
 */

public abstract class RandomGenerator {

  /**
   * Retrieves default random number generator.
   *
   * @return default random number generator
   * @throws CryptoProviderException on internal error
   */

  public static RandomGenerator getDefault() throws CryptoProviderException {
    return RandomGenerator.getInstance("RNG");
  }


  /**
   * Retrieves specific random number generator by internal name.
   *
   * @param name name of the generator to retrieve
   * @return generator instance
   * @throws CryptoProviderException if the generator is not supported
   */

  public static RandomGenerator getInstance(String name) throws CryptoProviderException {
    // "RNG" is the only name supported; matching uses StringCompare.matches, and any other name
    // throws.
    if ( StringCompare.matches(name, "RNG") ) {
      return new DefaultRandomGenerator();
    }

    throw new CryptoProviderException("Random number generator " + name + " is not supported.");
  }


  /**
   * Causes random number generator to re-seed with provided seed.
   *
   * @param seed seed
   */

  public abstract void setSeed(byte[] seed);


  /**
   * Fills buffer with random bytes.
   *
   * @param buf buffer to fill
   */

  public abstract void nextBytes(byte[] buf);

}
