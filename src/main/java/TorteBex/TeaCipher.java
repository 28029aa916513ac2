package TorteBex;

class TeaCipher extends BlockDecryptionBase {
    private int[] key;
    private int rounds;
    private int counter;

    TeaCipher(byte[] keyBytes, byte[] iv, int cipherMode, int numBytes, int rounds, int counter) {
        super(iv, 8, 8, cipherMode, numBytes);
        this.key = new int[4];
        // These defaults are overwritten by the rounds and counter arguments below.
        this.rounds = 32;
        this.counter = 0;
        
        TeaCore.expandKey(keyBytes, this.key);
        this.rounds = rounds;
        this.counter = counter;
        
        this.usePadding = true;
        this.useIv = true;
    }
    
    protected void transform() throws Exception {
        // Modes 3 and 4 decrypt. Every other mode encrypts.
        if (this.mode != 4 && this.mode != 3) {
            TeaCore.encryptBlock(this.block, this.key, this.rounds, this.counter);
        } else {
            TeaCore.decryptBlock(this.block, this.key, this.rounds, this.counter);
        }
    }
}
