/*
 * Transforms 8-byte blocks with Cast5Core. The constructor fills a 16-int key schedule and a
 * 16-byte nonce and takes the round count from setupKey. transform decrypts in modes 3 and 4 and
 * otherwise calls processBlock.
 */
package TorteBex;

class WrappedBlockStream extends BlockCipherStream {
	private int[] key;
	private byte[] nonce;
	private int rounds;

	WrappedBlockStream(byte[] key, byte[] iv, int cipherMode, int options) {
		super(iv, 8, 8, cipherMode, options);
		this.key = new int[16];
		this.nonce = new byte[16];
		this.rounds = 16;
		
		// The round count that setupKey returns replaces the preset 16.
		this.rounds = Cast5Core.setupKey(key, this.key, this.nonce);
		this.usePadding = true;
		this.useIv = true;
	}

	@Override
	protected void transform() throws Exception {
		if (this.mode == 4 || this.mode == 3)
			Cast5Core.decryptBlock(this.block, this.key, this.nonce, this.rounds);
		else
			Cast5Core.processBlock(this.block, this.key, this.nonce, this.rounds);
	}

}
