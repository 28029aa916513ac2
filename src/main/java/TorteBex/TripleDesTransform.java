package TorteBex;

class TripleDesTransform extends Block64CipherBase {
	
	/**
	 * The iv goes to the superclass along with two fixed block sizes of 8. The key is loaded into
	 * the key buffer before the transform is marked keyed, ready and enabled.
	 */
	TripleDesTransform(byte[] key, byte[] iv, int mode, int options) {
		super(iv, 8, 8, mode, options);
		// The keyBuffer field initializer runs after super() and before this body, so the buffer
		// already exists when load is called.
		this.keyBuffer.load(key);
		this.keyed = true;
		this.ready = true;
		this.enabled = true;
	}

	@Override
	protected void execute() throws Exception {
		TripleDesEngine.run(this.context, this.keyBuffer);
	}
	

	private KeyBuffer keyBuffer = new KeyBuffer();
}
