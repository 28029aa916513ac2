/*
 * Transforms 8-byte blocks with TeaCore for the inherited block machinery. The constructor expands
 * the key bytes into four ints and stores the round count and variant. transform decrypts the
 * current block in the two decrypt modes and encrypts it in every other mode.
 */
package TorteBex;

class TeaCipher extends BlockDecryptionBase {
    private int[] key;
    private int rounds;
    private int variant;

    TeaCipher(byte[] keyBytes, byte[] iv, int mode, int options, int rounds, int variant) {
        super(iv, 8, 8, mode, options);
        this.key = new int[4];
        // These defaults are overwritten by the rounds and variant arguments below.
        this.rounds = 32;
        this.variant = 0;
        
        TeaCore.expandKey(keyBytes, this.key);
        this.rounds = rounds;
        this.variant = variant;
        
        // Padding and IV use are always switched on for this cipher.
        this.usePadding = true;
        this.useIv = true;
    }
    
    protected void transform() throws Exception {
        // Only the ECB and CBC decrypt modes decrypt, and every other mode value encrypts.
        if (this.mode != ECB_DECRYPT && this.mode != CBC_DECRYPT) {
            TeaCore.encryptBlock(this.block, this.key, this.rounds, this.variant);
        } else {
            TeaCore.decryptBlock(this.block, this.key, this.rounds, this.variant);
        }
    }
}
