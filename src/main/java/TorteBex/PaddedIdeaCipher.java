/*
 * Transforms 8-byte blocks through IdeaCipher with 52 round subkeys. The subkeys are expanded
 * inversely for the two decrypt modes and directly otherwise. Padding and chaining are switched on
 * for the base class.
 */
package TorteBex;

class PaddedIdeaCipher extends Block64CipherBase
{
    private short[] roundKeys;
    
    PaddedIdeaCipher(final byte[] keyBytes, final byte[] iv, final int mode, final int options) {
        super(iv, 8, 8, mode, options);
        this.roundKeys = new short[52];
        // Modes 3 and 4 decrypt with the inverse key schedule.
        if (this.mode == ECB_DECRYPT || this.mode == CBC_DECRYPT)
            IdeaCipher.expandInverseKey(keyBytes, this.roundKeys);
        else
            IdeaCipher.expandKey(keyBytes, this.roundKeys);
        this.padding = true;
        this.chained = true;
    }
    
    @Override
    protected void processBlock() throws Exception {
        // Each call transforms the current block in place with the prepared subkeys.
        IdeaCipher.cipherBlock(this.block, this.roundKeys);
    }
}
