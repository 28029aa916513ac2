package TorteBex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.modes.gcm.Tables4kGCMMultiplier;

/**
 * GCM (NIST SP 800-38D) over JDK AES: counter-mode encryption and the GHASH tag (multiplication by
 * H through BouncyCastle), with output for every block. The data given to setAad is the additional
 * authenticated data.
 */
class GcmEngine {
	/** Sets up AES with the key of state.roundKeys and the hash subkey H; phase 1. */
	static void init(GcmState state) throws CryptoException {
		try {
			state.aes = Cipher.getInstance("AES/ECB/NoPadding");
			// The AES key bytes are read back out of the round-key array.
			state.aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TwofishCore.key(state.roundKeys), "AES"));
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoException(e);
		}
		state.hashKey = new Tables4kGCMMultiplier();
		// As GCM defines it, the hash subkey H is the AES encryption of a zero block.
		state.hashKey.init(encrypt(state, new byte[16]));
		state.sum = new byte[16];
		state.aadBits = state.dataBits = 0;
		state.phase = 1;
	}

	/** Hashes the additional authenticated data. */
	static void setAad(GcmState state, byte[] aad) {
		if (aad == null)
			return;
		hash(state, aad, 0, aad.length);
		// aadBits is set, not added, so setAad must run at most once, after init and before any
		// process call.
		state.aadBits = 8L * aad.length;
	}

	/** Sets the counter from the nonce (12 bytes directly, any other length through GHASH); phase 2. */
	static void setNonce(GcmState state, byte[] nonce) throws CryptoException {
		byte[] j0 = new byte[16];
		if (nonce.length == 12) {
			System.arraycopy(nonce, 0, j0, 0, 12);
			j0[15] = 1;
		} else {
			// GHASH of the nonce and its bit length, into a fresh zero sum, becomes J0; the
			// running sum is saved and restored around it.
			byte[] sum = state.sum;
			state.sum = j0;
			hash(state, nonce, 0, nonce.length);
			byte[] lengths = new byte[16];
			putLong(lengths, 8, 8L * nonce.length);
			hash(state, lengths, 0, 16);
			state.sum = sum;
		}
		state.firstCounter = j0;
		state.counter = j0.clone();
		state.phase = 2;
	}

	/** Encrypts plain into cipher, or decrypts cipher into plain; only the last call may end in a partial block. */
	static void process(GcmState state, byte[] plain, byte[] cipher, boolean encrypt) throws CryptoException {
		byte[] in = encrypt ? plain : cipher, out = encrypt ? cipher : plain;
		for (int off = 0; off < in.length; off += 16) {
			// Only the low 32 bits count up, and they count before each block, so data starts at
			// J0+1 and J0 stays free for the tag.
			for (int i = 15; i >= 12 && ++state.counter[i] == 0; i--)
				;
			byte[] stream = encrypt(state, state.counter);
			// The last block may be short; only its own bytes are XORed.
			for (int i = off; i < Math.min(off + 16, in.length); i++)
				out[i] = (byte) (in[i] ^ stream[i - off]);
		}
		// GHASH always runs over the ciphertext, whether encrypting or decrypting; padding a short
		// block is why only the last call may end in one.
		hash(state, cipher, 0, cipher.length);
		state.dataBits += 8L * cipher.length;
	}

	/** Finishes GHASH with the lengths and writes the first out.length bytes of the tag. */
	static void computeTag(GcmState state, byte[] out) throws CryptoException {
		byte[] lengths = new byte[16];
		putLong(lengths, 0, state.aadBits);
		putLong(lengths, 8, state.dataBits);
		hash(state, lengths, 0, 16);
		// The tag mask is AES of J0, the counter before any increment.
		byte[] tag = encrypt(state, state.firstCounter);
		// out may be at most 16 bytes; a shorter out truncates the tag.
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (tag[i] ^ state.sum[i]);
	}

	private static byte[] encrypt(GcmState state, byte[] block) throws CryptoException {
		try {
			return state.aes.doFinal(block);
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	/** GHASH of data, zero-padded to whole blocks, into the running sum. */
	private static void hash(GcmState state, byte[] data, int off, int len) {
		for (int i = off; i < off + len; i += 16) {
			// XORing only the bytes present is the same as zero-padding the last block.
			for (int j = 0; j < Math.min(16, off + len - i); j++)
				state.sum[j] ^= data[i + j];
			state.hashKey.multiplyH(state.sum);
		}
	}

	private static void putLong(byte[] b, int off, long v) {
		for (int i = 0; i < 8; i++)
			b[off + i] = (byte) (v >>> (56 - 8 * i));
	}
}
