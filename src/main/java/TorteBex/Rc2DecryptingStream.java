package TorteBex;

/**
 * RC2 block decryption with an 8-byte block and 8-byte chain value, CBC chaining and padding. The
 * key is set up only in prepare().
 */
class Rc2DecryptingStream extends BlockDecryptionBase 
{

  private Rc2Engine rc2;
  
  /**
   *  Construct for multi-byte value block decrypting
   */
  Rc2DecryptingStream( byte[]  cv,      byte[] key, 
                       int     offset,  int length ) 
  {
    super( key, 8, 8, offset, length );
    rc2 = new Rc2Engine();
    rc2.init ( cv );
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
    XorHelper.setupKey( keyData, rc2 );
  }

}
