/*
 * Fills caller-supplied byte arrays from one SecureRandom instance created with the object.
 */
package TorteBex;

import java.security.SecureRandom;

public class SecureRandomSource extends RandomSource
{
  private SecureRandom rand = null;

  public SecureRandomSource()
  {
    this.rand = new SecureRandom();
  }

  @Override
  public void fillBytes(byte[] newData) {
    this.rand.nextBytes(newData);
  }
}
