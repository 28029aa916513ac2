package TorteBex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * GCM (NIST SP 800-38D) over JDK AES: counter-mode encryption and the GHASH tag, with output for
 * every block. The key given to setKey is the additional authenticated data.
 */
class GcmEngine {
	/** Sets up AES with the key of state.roundKeys and the hash subkey H; phase 1. */
	static void init(CipherState state) throws CryptoException {
		try {
			state.aes = Cipher.getInstance("AES/ECB/NoPadding");
			state.aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesCore.key(state.roundKeys), "AES"));
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoException(e);
		}
		byte[] h = encrypt(state, new byte[16]);
		state.hashHigh = getLong(h, 0);
		state.hashLow = getLong(h, 8);
		state.sumHigh = state.sumLow = state.aadBits = state.dataBits = 0;
		state.phase = 1;
	}

	/** Hashes the additional authenticated data. */
	static void setKey(CipherState state, byte[] aad) {
		if (aad == null)
			return;
		hash(state, aad, 0, aad.length);
		state.aadBits = 8L * aad.length;
	}

	/** Sets the counter from the nonce (12 bytes directly, any other length through GHASH); phase 2. */
	static void setNonce(CipherState state, byte[] nonce) throws CryptoException {
		byte[] j0 = new byte[16];
		if (nonce.length == 12) {
			System.arraycopy(nonce, 0, j0, 0, 12);
			j0[15] = 1;
		} else {
			long high = state.sumHigh, low = state.sumLow;
			state.sumHigh = state.sumLow = 0;
			hash(state, nonce, 0, nonce.length);
			byte[] lengths = new byte[16];
			putLong(lengths, 8, 8L * nonce.length);
			hash(state, lengths, 0, 16);
			putLong(j0, 0, state.sumHigh);
			putLong(j0, 8, state.sumLow);
			state.sumHigh = high;
			state.sumLow = low;
		}
		state.firstCounter = j0;
		state.counter = j0.clone();
		state.phase = 2;
	}

	/** Encrypts plain into cipher, or decrypts cipher into plain; only the last call may end in a partial block. */
	static void process(CipherState state, byte[] plain, byte[] cipher, boolean encrypt) throws CryptoException {
		byte[] in = encrypt ? plain : cipher, out = encrypt ? cipher : plain;
		for (int off = 0; off < in.length; off += 16) {
			for (int i = 15; i >= 12 && ++state.counter[i] == 0; i--)
				;
			byte[] stream = encrypt(state, state.counter);
			for (int i = off; i < Math.min(off + 16, in.length); i++)
				out[i] = (byte) (in[i] ^ stream[i - off]);
		}
		hash(state, cipher, 0, cipher.length);
		state.dataBits += 8L * cipher.length;
	}

	/** Finishes GHASH with the lengths and writes the first out.length bytes of the tag. */
	static void computeTag(CipherState state, byte[] out) throws CryptoException {
		byte[] lengths = new byte[16];
		putLong(lengths, 0, state.aadBits);
		putLong(lengths, 8, state.dataBits);
		hash(state, lengths, 0, 16);
		byte[] tag = encrypt(state, state.firstCounter);
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (tag[i] ^ (i < 8 ? state.sumHigh >>> (56 - 8 * i) : state.sumLow >>> (120 - 8 * i)));
	}

	private static byte[] encrypt(CipherState state, byte[] block) throws CryptoException {
		try {
			return state.aes.doFinal(block);
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	/** GHASH of data, zero-padded to whole blocks, into the running sum. */
	private static void hash(CipherState state, byte[] data, int off, int len) {
		for (int i = off; i < off + len; i += 16) {
			byte[] block = new byte[16];
			System.arraycopy(data, i, block, 0, Math.min(16, off + len - i));
			long xHigh = state.sumHigh ^ getLong(block, 0), xLow = state.sumLow ^ getLong(block, 8);
			long zHigh = 0, zLow = 0, vHigh = state.hashHigh, vLow = state.hashLow;
			for (int bit = 0; bit < 128; bit++) {
				if ((((bit < 64 ? xHigh >>> (63 - bit) : xLow >>> (127 - bit))) & 1) != 0) {
					zHigh ^= vHigh;
					zLow ^= vLow;
				}
				boolean carry = (vLow & 1) != 0;
				vLow = (vLow >>> 1) | (vHigh << 63);
				vHigh >>>= 1;
				if (carry)
					vHigh ^= 0xE100000000000000L;
			}
			state.sumHigh = zHigh;
			state.sumLow = zLow;
		}
	}

	private static long getLong(byte[] b, int off) {
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (b[off + i] & 0xFF);
		return v;
	}

	private static void putLong(byte[] b, int off, long v) {
		for (int i = 0; i < 8; i++)
			b[off + i] = (byte) (v >>> (56 - 8 * i));
	}
}
