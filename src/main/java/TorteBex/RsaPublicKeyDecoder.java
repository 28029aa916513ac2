/*
 * Reads the modulus and then the exponent as unsigned big integers from the key reader, turning
 * any read failure into code 280, and then applies the password.
 */
package TorteBex;

import java.math.BigInteger;

class RsaPublicKeyDecoder extends RsaKeyMaterial {


    public RsaPublicKeyDecoder(KeyDataReader prvInfo, String password) {
      try {
        modulus = new BigInteger(1, prvInfo.readBytes());

        exponent = new BigInteger(1, prvInfo.readBytes());
      }
      catch (Exception ex) {
        throw new AsnException(280, "Error decoding key: password was incorrect.");
      }
      
      applyPassword(password);
    }
}
