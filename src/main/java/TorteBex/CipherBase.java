package TorteBex;

import java.util.Arrays;

/**
 * Block-mode transform that the block ciphers build on (BlockCipherBase, BlockEncryptionBase,
 * BlockDecryptionBase, Block64CipherBase and BlockCipherStream are this class under their subclasses' names).
 * Data is cut into blocks; each block is chained (CBC) or not (ECB), padded on the final call
 * (PKCS #7) and handed to the per-block hooks, which work in place on the current block. The block
 * is reachable as block, buffer, keyData and context.block; a hook may also replace buffer.
 * Modes: 1 encrypts in CBC, 2 in ECB, 3 decrypts in CBC, 4 in ECB. Options: 1 no padding, 2 PKCS #7.
 */
public class CipherBase implements BlockCipher {
	/**
	 * Mode 2, ECB encryption, has no named constant.
	 */
	public static final int CBC_ENCRYPT = 1, CBC_DECRYPT = 3, ECB_DECRYPT = 4;
	public static final int PKCS7 = 2;

	/**
	 * During a block all three name the same working array.
	 */
	protected byte[] block, buffer, keyData;
	/** The transform the per-block helpers read the block and mode from. */
	protected CipherBase context = this;
	protected int mode, options, inBlockSize, outBlockSize;
	protected byte[] iv;
	/** padded, padding and usePadding turn on PKCS #7 padding; skipPadding turns it off. */
	protected boolean padded, padding, usePadding, skipPadding;
	/** Decrypting sets the CBC decrypt order whatever the mode; streamMode allows a partial last block. */
	protected boolean decrypting, streamMode, aeadMode;
	protected boolean ivEnabled, chained, chaining, useIv;
	protected boolean canEncrypt, canDecrypt, primed, ready, keySet, keyed, enabled;

	/**
	 * chain starts as the IV; with no IV the CBC modes run unchained.
	 */
	private byte[] chain;
	/**
	 * Holds the bytes of a partial block between transformBlock calls.
	 */
	private byte[] pending = new byte[0];

	public CipherBase() {
		this(null, 8, 8, CBC_ENCRYPT, 0);
	}

	public CipherBase(byte[] iv, int inBlockSize, int outBlockSize, int mode, int options) {
		this.iv = iv == null ? null : iv.clone();
		this.inBlockSize = inBlockSize;
		this.outBlockSize = outBlockSize;
		this.mode = mode;
		this.options = options;
		this.chain = this.iv;
	}

	/** Per-block hooks; each subclass overrides the one its cipher names. */
	protected void processBlock() throws Exception {
	}

	protected void process() throws Exception {
	}

	protected void processData() throws Exception {
	}

	protected void transformBlock() throws Exception {
	}

	protected void transform() throws Exception {
	}

	protected void prepare() throws Exception {
	}

	protected void execute() throws Exception {
	}

	protected boolean isDecrypting() {
		return decrypting || mode == CBC_DECRYPT || mode == ECB_DECRYPT;
	}

	private boolean isChained() {
		// With a null chain CBC is skipped, so a CBC mode without an IV acts like ECB.
		return (mode == CBC_ENCRYPT || mode == CBC_DECRYPT) && !aeadMode && chain != null;
	}

	private byte[] runBlock(byte[] in) throws Exception {
		boolean cbc = isChained(), dec = isDecrypting();
		// Cloned so the hooks never change in; CBC decryption needs the untouched ciphertext as
		// the next chain value.
		byte[] work = in.clone();
		// CBC encryption XORs before the cipher, decryption after it.
		if (cbc && !dec)
			xor(work, chain);
		block = buffer = keyData = work;
		processBlock();
		process();
		processData();
		transformBlock();
		transform();
		prepare();
		execute();
		// Read after the hooks, since a hook may replace buffer.
		byte[] out = buffer;
		if (cbc) {
			if (dec) {
				xor(out, chain);
				chain = in;
			} else {
				// Cloned so later writes to the returned block leave the chain intact.
				chain = out.clone();
			}
		}
		return out;
	}

	private static void xor(byte[] data, byte[] with) {
		for (int i = 0; i < data.length && i < with.length; i++)
			data[i] ^= with[i];
	}

	public int processBlock(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
		return transformBlock(input, offset, length, output, outOffset);
	}

	/** Transforms the whole blocks of pending and new input; a partial block waits for the next call. */
	public int transformBlock(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
		byte[] data = new byte[pending.length + length];
		System.arraycopy(pending, 0, data, 0, pending.length);
		System.arraycopy(input, offset, data, pending.length, length);
		// Example: block size 8, 5 pending and 20 new bytes give 24 bytes processed and 1 kept.
		int whole = data.length - data.length % inBlockSize;
		int written = 0;
		for (int i = 0; i < whole; i += inBlockSize) {
			byte[] out = runBlock(Arrays.copyOfRange(data, i, i + inBlockSize));
			System.arraycopy(out, 0, output, outOffset + written, out.length);
			written += out.length;
		}
		pending = Arrays.copyOfRange(data, whole, data.length);
		return written;
	}

	/** Transforms the rest of the data, adding or stripping the padding, and resets the chain to the IV. */
	public byte[] transformFinalBlock(byte[] input, int offset, int length) throws Exception {
		byte[] data = new byte[pending.length + length];
		System.arraycopy(pending, 0, data, 0, pending.length);
		System.arraycopy(input, offset, data, pending.length, length);
		pending = new byte[0];
		// The cast throws ClassCastException unless this is an AeadOperator.
		if (aeadMode)
			return ((AeadOperator) this).transformFinal(data, 0, data.length);
		// Any of the flags or option 2 turns padding on; skipPadding always turns it off.
		boolean pad = (padded || padding || usePadding || options == PKCS7) && !skipPadding, dec = isDecrypting();
		if (pad && !dec) {
			// Always adds 1 to inBlockSize bytes: 16 bytes with block size 8 gain 8 bytes of value
			// 8.
			int count = inBlockSize - data.length % inBlockSize;
			data = Arrays.copyOf(data, data.length + count);
			Arrays.fill(data, data.length - count, data.length, (byte) count);
		}
		int rest = data.length % inBlockSize;
		if (rest != 0 && !streamMode)
			throw new CryptoException("The data to transform is not a whole number of blocks.");
		// One block more than whole blocks of input, room for a partial last block.
		byte[] out = new byte[(data.length / inBlockSize + 1) * outBlockSize];
		int written = transformBlock(data, 0, data.length - rest, out, 0);
		if (rest != 0) {
			byte[] last = runBlock(Arrays.copyOfRange(data, data.length - rest, data.length));
			System.arraycopy(last, 0, out, written, last.length);
			written += last.length;
		}
		// The next message starts again from the IV.
		chain = iv;
		if (pad && dec) {
			// The last byte gives the pad length; each of those bytes must equal it.
			int count = written == 0 ? 0 : out[written - 1] & 0xFF;
			if (count < 1 || count > inBlockSize)
				throw new CryptoException("Invalid padding.");
			for (int i = written - count; i < written; i++)
				if (out[i] != (byte) count)
					throw new CryptoException("Invalid padding.");
			written -= count;
		}
		return Arrays.copyOf(out, written);
	}
}
