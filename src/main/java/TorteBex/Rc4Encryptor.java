package TorteBex;

/**
 * RC4-style block encryption with an 8-byte block and 8-byte chain value, CBC chaining and padding.
 * Each block is XORed with the keystream in prepare().
 */
class Rc4Encryptor extends BlockDecryptionBase 
{

  private Rc4Keystream keystream;
  
  /**
   *  Construct for multi-byte value block encrypting
   */
  Rc4Encryptor( byte[]  key,     byte[] iv, 
                       int     mode,    int options ) 
  {
    // Block and chain value are 8 bytes each. The flags set after super(...) take precedence over
    // any it sets.
    super( iv, 8, 8, mode, options );
    keystream = new Rc4Keystream();
    keystream.init ( key );
    chaining = true;
    padding = true;
    enabled = true;
  }

  /**
   *  Preparing
   */
  @Override
  protected void prepare() throws Exception
  {
    XorHelper.xorInPlace( keyData, keystream );
  }

}
