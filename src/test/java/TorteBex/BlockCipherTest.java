package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.TEAEngine;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

class BlockCipherTest {
	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	/**
	 * Modes as check uses them: 2 and 4 encrypt and decrypt one ECB block; 1 and 3 encrypt and
	 * decrypt with CBC and padding.
	 */
	interface Maker {
		CipherBase make(byte[] key, byte[] iv, int mode) throws Exception;
	}

	/** ECB block = known answer; CBC with padding decrypts back to the input. */
	static void check(Maker maker, String key, String plain, String cipher) throws Exception {
		byte[] k = hex(key), p = hex(plain), out = new byte[p.length];
		// The IV is one block long. It is all zeros for the ECB steps and filled with 7s before
		// CBC.
		byte[] iv = new byte[p.length];
		maker.make(k, iv, 2).transformBlock(p, 0, p.length, out, 0);
		assertArrayEquals(hex(cipher), out, key);
		// This decrypts in place: out is both input and output.
		maker.make(k, iv, 4).transformBlock(out, 0, out.length, out, 0);
		assertArrayEquals(p, out);
		// These are 33 bytes, not a multiple of 8 or 16. Padding gives 40 bytes for 8-byte blocks
		// and 48 for 16-byte ones.
		byte[] data = "seventeen bytes!!and more of them".getBytes();
		Arrays.fill(iv, (byte) 7);
		byte[] enc = maker.make(k, iv, 1).transformFinalBlock(data, 0, data.length);
		assertEquals(0, enc.length % p.length);
		assertFalse(Arrays.equals(Arrays.copyOf(data, p.length), Arrays.copyOf(enc, p.length)));
		CipherBase dec = maker.make(k, iv, 3);
		byte[] head = new byte[enc.length];
		// 5 bytes are less than a block, so n may be 0. The rest, and the state carried between
		// calls, must come out of transformFinalBlock.
		int n = dec.transformBlock(enc, 0, 5, head, 0);
		byte[] tail = dec.transformFinalBlock(enc, 5, enc.length - 5);
		byte[] all = Arrays.copyOf(head, n + tail.length);
		System.arraycopy(tail, 0, all, n, tail.length);
		assertArrayEquals(data, all);
	}

	@Test
	void firstCommitBlockCiphersMatchKnownAnswers() throws Exception {
		check((k, iv, m) -> new TwofishCipher(k, iv, m, 2), "00000000000000000000000000000000",
				"00000000000000000000000000000000", "9F589F5CF6122C32B6BFEC2F2AE8C35A");
		check((k, iv, m) -> new BlowfishCipher(k, iv, m, 2), "0000000000000000", "0000000000000000", "4EF997456198DD78");
		check((k, iv, m) -> new IdeaCipher(k, iv, m, 2), "00010002000300040005000600070008", "0000000100020003",
				"11FBED2B01986DE5");
		check((k, iv, m) -> new PaddedIdeaCipher(k, iv, m, 2), "00010002000300040005000600070008",
				"0000000100020003", "11FBED2B01986DE5");
		check((k, iv, m) -> new DesCipher(k, iv, m, 2), "133457799BBCDFF1", "0123456789ABCDEF", "85E813540F0AB405");
		// Triple DES with three equal keys is single DES
		check((k, iv, m) -> new TripleDesTransform(k, iv, m, 2), "133457799BBCDFF1133457799BBCDFF1133457799BBCDFF1",
				"0123456789ABCDEF", "85E813540F0AB405");
		// RFC 2144 B.1: 128- and 80-bit keys (16 and 12 rounds)
		check((k, iv, m) -> new WrappedBlockStream(k, iv, m, 2), "0123456712345678234567893456789A",
				"0123456789ABCDEF", "238B4FE5847E44B2");
		check((k, iv, m) -> new WrappedBlockStream(k, iv, m, 2), "01234567123456782345", "0123456789ABCDEF",
				"EB6A711A2C02271B");
		// The TEA and XTEA expected blocks are computed by Bouncy Castle with the same key and
		// block.
		byte[] key = hex("00112233445566778899AABBCCDDEEFF"), block = hex("0102030405060708"), tea = new byte[8],
				xtea = new byte[8];
		TEAEngine teaEngine = new TEAEngine();
		teaEngine.init(true, new KeyParameter(key));
		teaEngine.processBlock(block, 0, tea, 0);
		XTEAEngine xteaEngine = new XTEAEngine();
		xteaEngine.init(true, new KeyParameter(key));
		xteaEngine.processBlock(block, 0, xtea, 0);
		// 32 cycles. The last argument 1 in the next check matches XteaAlgorithm's variant.
		check((k, iv, m) -> new TeaCipher(k, iv, m, 2, 32, 0), "00112233445566778899AABBCCDDEEFF",
				"0102030405060708", HexFormat.of().formatHex(tea));
		check((k, iv, m) -> new TeaCipher(k, iv, m, 2, 32, 1), "00112233445566778899AABBCCDDEEFF",
				"0102030405060708", HexFormat.of().formatHex(xtea));
	}

	@Test
	void rc4AndRc2MatchTheJdk() throws Exception {
		byte[] key = "a secret key".getBytes(), data = "Plaintext of some length".getBytes();
		Rc4CipherSpec spec = new Rc4CipherSpec();
		spec.setMode(2);
		byte[] enc = spec.createEncryptor(key, null).transformFinalBlock(data, 0, data.length);
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		// The spec pads like an 8-byte block cipher: the 24 bytes of data get a full extra block
		// of eight 8s, making 32.
		byte[] padded = Arrays.copyOf(data, 32);
		Arrays.fill(padded, 24, 32, (byte) 8);
		assertArrayEquals(rc4.doFinal(padded), enc);
		assertArrayEquals(data, spec.createDecryptor(key, null).transformFinalBlock(enc, 0, enc.length));
		XorHelper chained = new XorHelper();
		chained.setKey(key);
		chained.generateIV();
		enc = ((CryptoTransform) chained.getEncryptor()).transformFinalBlock(data, 0, data.length);
		assertArrayEquals(data, ((CryptoTransform) chained.getDecryptor()).transformFinalBlock(enc, 0, enc.length));

		// RFC 2268: 8 zero key bytes, 63 effective bits; CBC with a zero IV starts as ECB
		byte[] zero = new byte[8];
		// The output is longer than the block, so only its first 8 bytes are compared.
		assertArrayEquals(hex("ebb773f993278eff"), Arrays.copyOf(Rc2Cipher.encrypt(zero, zero, zero, 63), 8));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(), back = new java.io.ByteArrayOutputStream();
		HashEngine sha1 = new Sha1Hash();
		// The first hash engine sees the plaintext with its "head" prefix, as the SHA-1 check
		// below shows. The second slot is left null.
		Rc2Cipher.encryptStream("head".getBytes(), new java.io.ByteArrayInputStream(data), out, key, zero, 128,
				new HashEngine[] { sha1, null });
		Rc2Cipher.decryptStream(new java.io.ByteArrayInputStream(out.toByteArray()), back, key, zero, 128);
		assertEquals("head" + new String(data), back.toString());
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(back.toByteArray()), sha1.getHash());
		assertEquals(8, Rc2Cipher.getBlockSize(key, zero, 128));
	}

	@Test
	void aesGcmMatchesTheJdkAndRefusesAChangedTag() throws Exception {
		byte[] key = hex("feffe9928665731c6d6a8f9467308308"), aad = "sixteen byte aad".getBytes();
		byte[] data = "forty bytes of plaintext for the GCM run".getBytes();
		AesGcmCipher gcm = new AesGcmCipher();
		// The default tag is 96 bits, or 12 bytes, which is why it sits at JDK output bytes 40 to
		// 52.
		assertEquals(96, gcm.getTagBits());
		assertThrows(CryptoException.class, () -> gcm.setTagBits(200));
		// The second nonce is 16 bytes, not 12, so the counter is derived from it rather than
		// taken as is.
		for (byte[] nonce : new byte[][] { hex("cafebabefacedbaddecaf888"), hex("00112233445566778899aabbccddeeff") }) {
			AeadOperator enc = gcm.createEncryptor(key, aad, nonce);
			byte[] first = new byte[32];
			// 32 bytes are two whole AES blocks, returned at once. The final 8 bytes are a partial
			// block.
			assertEquals(32, ((CryptoTransform) enc).transformBlock(data, 0, 32, first, 0));
			byte[] rest = ((CryptoTransform) enc).transformFinalBlock(data, 32, 8);
			Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
			jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(96, nonce));
			jdk.updateAAD(aad);
			// The JDK returns the ciphertext followed by the tag.
			byte[] expected = jdk.doFinal(data);
			assertArrayEquals(Arrays.copyOf(expected, 32), first);
			assertArrayEquals(Arrays.copyOfRange(expected, 32, 40), rest);
			assertArrayEquals(Arrays.copyOfRange(expected, 40, 52), enc.getTag());
			byte[] cipher = Arrays.copyOf(expected, 40);
			assertArrayEquals(data, gcm.createDecryptor(key, aad, nonce, enc.getTag()).transformFinal(cipher, 0, 40));
			byte[] bad = enc.getTag().clone();
			// Flipping one tag bit must fail, and so must a tag cut to 2 bytes.
			bad[3] ^= 1;
			assertThrows(SpreadsheetException.class, () -> gcm.createDecryptor(key, aad, nonce, bad).transformFinal(cipher, 0, 40));
			byte[] shortTag = Arrays.copyOf(enc.getTag(), 2);
			assertThrows(SpreadsheetException.class, () -> gcm.createDecryptor(key, aad, nonce, shortTag).transformFinal(cipher, 0, 40));
		}
		// CipherSpec: a key of a size outside the secondary specs is refused; a missing key, IV and nonce are generated
		assertThrows(CryptoException.class, () -> gcm.setKey(new byte[15]));
		AesGcmCipher fresh = new AesGcmCipher();
		CryptoTransform enc = (CryptoTransform) fresh.getEncryptor();
		byte[] cipher = enc.transformFinalBlock(data, 0, data.length);
		// The encryptor's tag must reach the spec before getDecryptor is called.
		fresh.setTag(((AeadOperator) enc).getTag());
		assertArrayEquals(data, ((CryptoTransform) fresh.getDecryptor()).transformFinalBlock(cipher, 0, cipher.length));
	}

	@Test
	void providerCreatesWorkingAlgorithms() throws Exception {
		DefaultCryptoProvider provider = new DefaultCryptoProvider();
		byte[] data = "The quick brown fox jumps over the lazy dog".getBytes();
		for (String name : new String[] { "aes", "3des", "des", "rc2", "cast5", "blowfish", "twofish", "idea", "rc4",
				"tea", "xtea", "xxtea" }) {
			SymmetricAlgorithmBase alg = (SymmetricAlgorithmBase) provider.createSymmetricAlgorithm(name.toUpperCase());
			alg.generateKey();
			alg.generateIV();
			byte[] enc = ((CryptoTransform) alg.getEncryptor()).transformFinalBlock(data, 0, data.length);
			// Only the first data.length bytes are compared, since padding may lengthen enc.
			assertFalse(Arrays.equals(data, Arrays.copyOf(enc, data.length)), name);
			assertArrayEquals(data, ((CryptoTransform) alg.getDecryptor()).transformFinalBlock(enc, 0, enc.length), name);
		}
		// FIPS-197 C.1 through the provider's AES in ECB
		CipherEngine aes = CipherFactory.getCipher("aes");
		// Mode 2 is ECB, so init takes no IV.
		CipherFactory.setMode(aes, 2);
		byte[] block = hex("00112233445566778899aabbccddeeff");
		aes.init(hex("000102030405060708090a0b0c0d0e0f"), null).processBlock(block, 0, 16, block, 0);
		assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), block);

		// Names are given in mixed forms, with and without a hyphen, with an underscore, and in
		// both cases.
		String[][] hashes = { { "sha1", "SHA-1" }, { "md2", "MD2" }, { "md5", "MD5" }, { "sha-224", "SHA-224" },
				{ "sha256", "SHA-256" }, { "sha384", "SHA-384" }, { "SHA512", "SHA-512" }, { "sha3-256", "SHA3-256" },
				{ "sha3_224", "SHA3-224" }, { "sha3-384", "SHA3-384" }, { "sha3-512", "SHA3-512" } };
		for (String[] h : hashes)
			assertArrayEquals(MessageDigest.getInstance(h[1]).digest(data), provider.createHashAlgorithm(h[0]).computeHash(data), h[0]);
		// These are fixed answers for "abc", with no JDK digest to compare against.
		assertArrayEquals(hex("a448017aaf21d8525fc10ae87aa6729d"), provider.createHashAlgorithm("md4").computeHash("abc".getBytes()));
		assertArrayEquals(hex("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc"),
				provider.createHashAlgorithm("ripemd160").computeHash("abc".getBytes()));
		// md5sha1 is 36 bytes: MD5's 16 followed by SHA-1's 20.
		byte[] md5sha1 = provider.createHashAlgorithm("md5sha1").computeHash(data);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), Arrays.copyOf(md5sha1, 16));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), Arrays.copyOfRange(md5sha1, 16, 36));

		byte[] key = "key".getBytes();
		for (String name : new String[] { "HmacSHA1", "HmacMD5", "HmacSHA256", "HmacSHA224", "HmacSHA384", "HmacSHA512" }) {
			KeyedHashAlgorithm hmac = provider.createKeyedHashAlgorithm(name);
			hmac.setKey(key);
			Mac mac = Mac.getInstance(name);
			mac.init(new SecretKeySpec(key, name));
			assertArrayEquals(mac.doFinal(data), hmac.computeHash(data), name);
		}
		KeyedHashAlgorithm ripemd = provider.createKeyedHashAlgorithm("hmacripemd160");
		// Twenty 0x0b bytes are that test case's key.
		byte[] k11 = new byte[20];
		Arrays.fill(k11, (byte) 0x0b);
		ripemd.setKey(k11);
		// RFC 2286 test case 1
		assertArrayEquals(hex("24cb4bd67d20fc1a5d2ed7732dcc39377f0a5668"), ripemd.computeHash("Hi There".getBytes()));

		for (String name : new String[] { "rng", "RC4" }) {
			byte[] a = new byte[32], b = new byte[32];
			RandomNumberGenerator rng = provider.createRandomGenerator(name);
			rng.nextBytes(a);
			rng.nextBytes(b);
			// Two 32-byte draws only have to differ; this is not a test of randomness.
			assertFalse(Arrays.equals(a, b), name);
		}
		assertTrue(provider.createAsymmetricAlgorithm("RSA") instanceof RsaCipher);
		CryptoProviderException e = assertThrows(CryptoProviderException.class, () -> provider.createSymmetricAlgorithm("Rot13"));
		// The error message quotes the name that was asked for.
		assertTrue(e.getMessage().contains("\"Rot13\""));
	}
}
