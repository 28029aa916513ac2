package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DigestRsaTest {
	static KeyPair pair, other;

	@BeforeAll
	static void keys() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		// 1024 bits is a 128-byte modulus, the block size used below.
		gen.initialize(1024);
		pair = gen.generateKeyPair();
		other = gen.generateKeyPair();
	}

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	/**
	 * With crt false, primeP and primeQ are left unset.
	 */
	static RsaParameters params(KeyPair kp, boolean crt) {
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) kp.getPrivate();
		RsaParameters p = new RsaParameters();
		p.modulus = CipherFactory.toByteArray(k.getModulus());
		p.publicExponent = CipherFactory.toByteArray(k.getPublicExponent());
		p.privateExponent = CipherFactory.toByteArray(k.getPrivateExponent());
		if (crt) {
			p.primeP = CipherFactory.toByteArray(k.getPrimeP());
			p.primeQ = CipherFactory.toByteArray(k.getPrimeQ());
		}
		return p;
	}

	@Test
	void digestsAndHmacMd5GiveStandardValues() throws Exception {
		byte[] abc = "abc".getBytes();
		Sha1Digest sha1 = new Sha1Digest();
		sha1.update(abc, 0, 1);
		// Input split across calls must give the one-shot result.
		sha1.update(abc, 1, 2);
		assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), sha1.digest());
		assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), sha1.computeHash(abc));
		Sha224Digest sha224 = new Sha224Digest();
		sha224.update(abc, 0, 2);
		// The clone carries the 2 buffered bytes, and finishing it leaves the original as it was.
		Sha224Digest copy = (Sha224Digest) sha224.clone();
		copy.update(abc, 2, 1);
		assertArrayEquals(hex("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7"), copy.digest());
		assertArrayEquals(copy.computeHash(abc), sha224.computeHash(abc));
		LongStateDigest sha384 = new LongStateDigest();
		sha384.update(abc, 0, 1);
		LongStateDigest copy384 = (LongStateDigest) sha384.clone();
		copy384.update(abc, 1, 2);
		String expected384 = "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7";
		assertArrayEquals(hex(expected384), copy384.digest());
		// sha384 has already been fed "a", yet computeHash gives the hash of "abc" alone, so
		// computeHash ignores pending input.
		assertArrayEquals(hex(expected384), sha384.computeHash(abc));
		// RFC 2202 test cases 1 and 6 (a key longer than the block is hashed first)
		byte[] key = new byte[16], longKey = new byte[80];
		Arrays.fill(key, (byte) 0x0b);
		Arrays.fill(longKey, (byte) 0xaa);
		// A key longer than the 64-byte block is hashed first.
		assertArrayEquals(hex("9294727a3638bb1c13f48ef8158bfc9d"), new HmacMd5Hasher(key).hash("Hi There".getBytes()));
		assertArrayEquals(hex("6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd"),
				new HmacMd5Hasher(longKey).hash("Test Using Larger Than Block-Size Key - Hash Key First".getBytes()));
	}

	@Test
	void randomSourcesAndZipCryptoKeystream() throws Exception {
		byte[] a = new byte[16], b = new byte[16];
		RandomGenerator.getDefault().nextBytes(a);
		RandomGenerator.getInstance("rng").nextBytes(b);
		// Equal 16-byte outputs by chance have odds of 2^-128.
		assertFalse(Arrays.equals(a, b));
		assertThrows(CryptoProviderException.class, () -> RandomGenerator.getInstance("dice"));
		new SecureRandomSource().fillBytes(a);
		assertFalse(Arrays.equals(a, b));
		// ZipCrypto keys for the password "secret", decrypting bytes 00..0f (values from CPython's zipfile)
		ZipCryptoKeys keys = new ZipCryptoKeys();
		for (byte c : "secret".getBytes())
			keys.update(c);
		byte[] plain = new byte[16];
		for (int i = 0; i < 16; i++) {
			// Decrypting takes the keystream byte first, then updates the keys with the plaintext
			// byte, not the ciphertext. Swapping either breaks the stream.
			plain[i] = (byte) (i ^ keys.nextByte());
			keys.update(plain[i]);
		}
		assertArrayEquals(hex("c84ed9bdad8b91daa848363543fb3393"), plain);
	}

	@Test
	void rsaSignsWithEachDigestAndUsesTheNewKey() throws Exception {
		byte[] data = "message to sign".getBytes();
		RsaCipher rsa = new RsaCipher();
		rsa.setKeyParameters(params(pair, true));
		String[][] algs = { { "MD2", "MD2withRSA" }, { "MD5", "MD5withRSA" }, { "SHA1", "SHA1withRSA" },
				{ "SHA224", "SHA224withRSA" }, { "SHA256", "SHA256withRSA" }, { "SHA384", "SHA384withRSA" },
				{ "SHA512", "SHA512withRSA" }, { "RIPEMD160", "RIPEMD160withRSA" } };
		for (String[] alg : algs) {
			// RIPEMD160 is not in the default JDK providers.
			Signature jdk = alg[0].startsWith("RIPEMD") ? Signature.getInstance(alg[1], HashEngine.extraProvider())
					: Signature.getInstance(alg[1]);
			jdk.initSign(pair.getPrivate());
			jdk.update(data);
			// The Object cast picks the overload given the message itself. PKCS#1 v1.5 signatures
			// are deterministic, so the bytes must equal the JDK's.
			byte[] sig = rsa.sign(data, (Object) alg[0]);
			assertArrayEquals(jdk.sign(), sig, alg[0]);
			assertTrue(rsa.verify(data, alg[0], sig));
			assertFalse(rsa.verify("message to sigN".getBytes(), alg[0], sig), alg[0]);
		}
		byte[] sig = rsa.sign(data, (Object) "MD5SHA1");
		assertTrue(rsa.verify(data, new MD5SHA1Digest(), sig));
		// This overload takes a hash value, and 5 bytes does not fit SHA1.
		assertThrows(CryptoException.class, () -> rsa.sign(new byte[5], "SHA1"));
		// a DigestInfo naming another digest, or an MD5+SHA-1 block without its 00 separator, does not verify
		assertFalse(rsa.verify(data, "SHA1", rsa.sign(new Sha1Digest().computeHash(data), "RIPEMD160")));
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
		byte[] block = new byte[128];
		// The 128-byte block is 00 01, then FF at indexes 2..91, then the 36-byte MD5+SHA-1 at
		// 92..127. It has no 00 before the hash, so it must not verify.
		Arrays.fill(block, 1, 92, (byte) 0xFF);
		block[1] = 1;
		System.arraycopy(new MD5SHA1Digest().computeHash(data), 0, block, 92, 36);
		byte[] forged = new BigInteger(1, block).modPow(k.getPrivateExponent(), k.getModulus()).toByteArray();
		assertFalse(rsa.verify(data, new MD5SHA1Digest(), forged));
		// re-keyed with a key without CRT parts, it signs with the new key
		rsa.setKeyParameters(params(other, false));
		Signature jdk = Signature.getInstance("SHA256withRSA");
		jdk.initVerify(other.getPublic());
		jdk.update(data);
		// The lowercase, hyphenated digest name is accepted.
		assertTrue(jdk.verify(rsa.sign(data, (Object) "sha-256")));
	}

	@Test
	void rawRsaPaddingInteroperatesWithTheJdk() throws Exception {
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
		byte[] n = k.getModulus().toByteArray(), e = k.getPublicExponent().toByteArray(), d = k.getPrivateExponent().toByteArray();
		byte[] data = "session key bytes".getBytes();
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		// false pads for the public-key operation. true, used with d below, pads so the JDK can
		// decrypt with the public key.
		byte[] enc = RsaRawCipher.encrypt(data, n, e, false);
		// The output is always the modulus size, 128 bytes.
		assertEquals(128, enc.length);
		assertArrayEquals(data, jdk.doFinal(enc));
		jdk.init(Cipher.DECRYPT_MODE, pair.getPublic());
		assertArrayEquals(data, jdk.doFinal(RsaRawCipher.encrypt(data, n, d, true)));
		jdk.init(Cipher.ENCRYPT_MODE, pair.getPublic());
		assertArrayEquals(data, RsaRawCipher.decrypt(jdk.doFinal(data), n, d));
		// 120 bytes exceeds the 128 - 11 = 117 bytes PKCS#1 v1.5 padding allows.
		assertThrows(AsnException.class, () -> RsaRawCipher.encrypt(new byte[120], n, e, false));
		// A ciphertext equal to the modulus is rejected.
		assertThrows(AsnException.class, () -> RsaRawCipher.decrypt(n, n, d));
	}

	@Test
	void keyDecodersReadKeysAndReportAWrongPassword() throws Exception {
		byte[] pkcs8 = pair.getPrivate().getEncoded();
		// Extracts the inner PKCS#1 key, so both encodings are tested.
		byte[] pkcs1 = PrivateKeyInfo.getInstance(pkcs8).parsePrivateKey().toASN1Primitive().getEncoded();
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
		for (byte[] der : new byte[][] { pkcs8, pkcs1 }) {
			RsaPrivateKeyDecoder key = new RsaPrivateKeyDecoder(der, "pw");
			assertEquals(k.getModulus(), key.modulus);
			assertEquals(k.getPrivateExponent(), key.privateExponent);
			assertEquals(k.getCrtCoefficient(), key.coefficient);
			assertEquals("pw", key.password);
		}
		// Undecodable input is reported as a wrong password.
		SpreadsheetException bad = assertThrows(SpreadsheetException.class, () -> new RsaPrivateKeyDecoder("not a key at all".getBytes(), "x"));
		assertTrue(bad.getMessage().contains("password was incorrect"));

		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(blob);
		// Each value is a 4-byte big-endian length followed by its two's-complement bytes, modulus
		// first.
		for (BigInteger v : new BigInteger[] { pub.getModulus(), pub.getPublicExponent() }) {
			out.writeInt(v.toByteArray().length);
			out.write(v.toByteArray());
		}
		RsaPublicKeyDecoder key = new RsaPublicKeyDecoder(new KeyDataReader(blob.toByteArray()), "pw");
		assertEquals(pub.getModulus(), key.modulus);
		assertEquals(pub.getPublicExponent(), key.exponent);
		AsnException wrong = assertThrows(AsnException.class,
				() -> new RsaPublicKeyDecoder(new KeyDataReader("garbage after a wrong password".getBytes()), "x"));
		assertTrue(wrong.getMessage().contains("password was incorrect"));
	}
}
