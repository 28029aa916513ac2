/*
 * RSA private-key holder that records whether PSS is enabled, sets one key-size range of 512, 4096
 * and 64, and uses a default size of 1024.
 */
package TorteBex;

import java.math.BigInteger;

public class CrtPrivateKey extends RsaAlgorithmBase
{
  private BigInteger modulusP = null;
  private BigInteger modulusQ = null;
  private BigInteger exponentP = null;
  private BigInteger exponentQ = null;
  private boolean enabled = false;

  public CrtPrivateKey() {
    this(false);
  }

  public CrtPrivateKey(boolean pssEnabled)
  {
    this.enabled = pssEnabled;

    this.keySizes = new KeySizes[] { new KeySizes(512, 4096, 64) };
    this.defaultSize = 1024;
  }
}
