/*
 * Decrypts data in 8-byte blocks by XORing each block in place with a KeySchedule set from the
 * key, with padding and chaining enabled.
 */
package TorteBex;

class Rc4Decryptor extends BlockEncryptionBase
{
    private KeySchedule cipherKey = new KeySchedule();
    
    Rc4Decryptor(final byte[] key, final byte[] iv, final int mode, final int options) {
        super(iv, 8, 8, mode, options);
        this.cipherKey.setKey(key);
        this.decrypting = true;
        this.padding = true;
        this.chained = true;
    }
    
    @Override
    protected void processBlock() throws Exception {
        XorHelper.xorInPlace(this.block, this.cipherKey);
    }
}
