package TorteBex;

/**
 * Processes 8-byte blocks in chained mode with padding, using the 52 IDEA round subkeys expanded
 * from the key.
 */
class KeyedStreamDecoder extends Block64CipherBase
{
    private short[] roundKeys;
    
    KeyedStreamDecoder(final byte[] keyBytes, final byte[] input, final int offset, final int length) {
        super(input, 8, 8, offset, length);
        this.roundKeys = new short[52];
        // Modes 3 and 4 decrypt with the inverse key schedule.
        if (this.mode == 4 || this.mode == 3)
            IdeaCipher.expandInverseKey(keyBytes, this.roundKeys);
        else
            IdeaCipher.expandKey(keyBytes, this.roundKeys);
        this.padding = true;
        this.chained = true;
    }
    
    @Override
    protected void processBlock() throws Exception {
        IdeaCipher.cipherBlock(this.block, this.roundKeys);
    }
}
