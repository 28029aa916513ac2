/*
 * Derives an encryption key, an authentication key and a two-byte password verifier from a
 * password and salt, using PasswordKeyGenerator with 1000 iterations. It caches the inputs, so a
 * repeated call with the same password, salt and key length skips the work. The getters return the
 * results of the last derivation, or null before the first one.
 */
package TorteBex;

class KeyDeriver {
  byte[] encryptionKey = null;
  byte[] authenticationKey = null;
  byte[] passwordVerifier = null;
  int keyStrength = 0;
  byte[] cachedSalt = new byte[0];
  byte[] cachedPassword = new byte[0];
  boolean reuseKeys = false;

  public KeyDeriver()
  {
  }

  public void setReuseKeys(boolean reuseKeys) {
    this.reuseKeys = reuseKeys;
  }

  public byte[] getEncryptionKey() {
    return this.encryptionKey;
  }

  public byte[] getAuthenticationKey() {
    return this.authenticationKey;
  }

  public byte[] getPasswordVerifier() {
    return this.passwordVerifier;
  }

  public byte[] getCachedSalt() {
    return this.cachedSalt;
  }

  public void deriveKeys(byte[] password, byte[] salt, KeyStrength strength)
    throws KeyDerivationException
  {
    // When the password, salt and key length all match the cached ones by content, the previous
    // keys stay in place.
    if ((StringUtil.bytesEqual(password, this.cachedPassword)) && 
      (StringUtil.bytesEqual(salt, this.cachedSalt)) && (this.keyStrength == strength.getKeyLength())) {
      return;
    }

    PasswordKeyGenerator pbk = new PasswordKeyGenerator(password, salt, 1000);

    int keyLength = strength.getKeyLength();

    // One derived stream is split in order. For a 16-byte key length it draws 34 bytes: bytes 0-15
    // for encryption, 16-31 for authentication and 32-33 for the verifier.
    byte[] keyEV = pbk.deriveBytes(2 + 2 * keyLength);

    this.encryptionKey = new byte[keyLength];
    this.authenticationKey = new byte[keyLength];
    this.passwordVerifier = new byte[2];

    System.arraycopy(keyEV, 0, this.encryptionKey, 0, keyLength);

    System.arraycopy(keyEV, keyLength, this.authenticationKey, 0, keyLength);

    System.arraycopy(keyEV, 2 * keyLength, this.passwordVerifier, 0, 2);

    // The caller's arrays are kept by reference, so changing them afterwards changes what the
    // cache compares against.
    this.cachedPassword = password;
    this.cachedSalt = salt;
    this.keyStrength = strength.getKeyLength();
  }

  public void deriveKeysWithRandomSalt(byte[] password, KeyStrength strength)
    throws Exception
  {
    byte[] salt = null;

    // With reuseKeys on and a cached salt of the right length, the old salt is used again, which
    // lets deriveKeys hit its cache when the password and strength are unchanged.
    if ((this.reuseKeys) && (this.cachedSalt.length == strength.getSaltLength()))
      salt = this.cachedSalt;
    else {
      salt = RandomBytes.generate(strength.getSaltLength());
    }

    deriveKeys(password, salt, strength);
  }
}
