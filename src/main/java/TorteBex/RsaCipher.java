package TorteBex;

import java.math.BigInteger;

/**
 * RSA signing and verification using PKCS #1 v1.5 block formatting.
 */
public class RsaCipher extends RsaCipherBase {

    private static final byte[] seedA=new byte[]
            { -38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107,
            96, 24, -112, -81, -40, 7, 9
            };
    private static final byte[] seedB=new byte[]
            { -47, 74, 2, -116, 42, 58, 43, -55, 71, 97, 2, -69, 40, -126, 52,
            -60, 21, -94, -80, 31, -126, -114, -90, 42, -59, -77, -28, 47
            };
    private static final byte[] seedC=new byte[]
            { -29, -80, -60, 66, -104, -4, 28, 20, -102, -5, -12, -56, -103,
            111, -71, 36, 39, -82, 65, -28, 100, -101, -109, 76, -92, -107,
            -103, 27, 120, 82, -72, 85
            };
    private static final byte[] seedD=new byte[]
            { 56, -80, 96, -89, 81, -84, -106, 56, 76, -39, 50, 126, -79,
            -79, -29, 106, 33, -3, -73, 17, 20, -66, 7, 67, 76, 12, -57, -65,
            99, -10, -31, -38, 39, 78, -34, -65, -25, 111, 101, -5, -43, 26,
            -46, -15, 72, -104, -71, 91
            };
    private static final byte[] seedE=new byte[]
            { -49, -125, -31, 53, 126, -17, -72, -67, -15, 84, 40, 80, -42,
            109, -128, 7, -42, 32, -28, 5, 11, 87, 21, -36, -125, -12, -87,
            33, -45, 108, -23, -50, 71, -48, -47, 60, 93, -123, -14, -80, -1,
            -125, 24, -46, -121, 126, -20, 47, 99, -71, 49, -67, 71, 65, 122,
            -127, -91, 56, 50, 122, -7, 39, -38, 62
            };

	// DER-encoded DigestInfo prefixes prepended to the hash before signing.
	// The last byte of each prefix is the expected hash length.
	private static final byte[] md2Prefix = new byte[] { 	0x30, 0x20 /* signature */,
															0x30, 0x0c /* digest info sequence */,
															0x06, 0x08		/* oid being used */,
															0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d,
															0x02, 0x02,
													   0x05, 0x00	/* yes, we're null */,
													   	   	 0x04, 0x10 /* the digest value  */};
	private static final byte[] md5Prefix = new byte[] { 	0x30, 0x20 /* signature */,
															0x30, 0x0c /* digest info sequence */,
															0x06, 0x08		/* oid being used */,
															0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d,
															0x02, 0x05,
													   0x05, 0x00	/* yes, we're null */,
													   	   	 0x04, 0x10 /* the digest value  */} ;

	//	30 21
	//		30 09
	//			06 05
	// 					2b 0e 03 02 1a
	//					05 00
	//					04 14
	private static final byte[] sha1Prefix = new byte[] {	0x30, 0x21 /* signature */,
														0x30, 0x09 /* digest info sequence */,
														0x06, 0x05		/* oid being used */,
														0x2b, 0x0e, 0x03, 0x02, 0x1a,
											   		  		/* yes, we're null */
												  0x05, 0x00,
											   	   	 0x04, 0x14 /* the digest value  */};

	private static final byte[] sha256Prefix = new byte[] {	 	0x30, 0x31,
																0x30, 0x0d,
																	0x06, 0x09,
																		0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01,
																	0x05, 0x00,
																   0x04, 0x20
							  						  		};

	private static final byte[] sha384Prefix = new byte[] {		0x30, 0x41,
																0x30, 0x0d,
																0x06, 0x09,
																	0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02,
																0x05, 0x00,
																	0x04, 0x30 };

	private static final byte[] sha512Prefix = new byte[] {		0x30, 0x51,
																0x30, 0x0d,
																0x06, 0x09,
																	0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03,
																0x05, 0x00,
																	0x04, 0x40 };


	private static final byte[] sha224Prefix = new byte[] {		0x30, 0x2d,
																0x30, 0x0d,
																 0x06, 0x09,
																	0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x04,
																0x05, 0x00,
																   0x04, 0x1c };

	private static final byte[] ripemd160Prefix = new byte[]  {	0x30, 0x21, /* signature */
																0x30, 0x09,			/* digest info sequence */
																0x06, 0x05,			/* oid being used */
																0x2b, 0x24, 0x03, 0x02, 0x01,
															/* yes, we're null */	0x05, 0x00,
															/* the digest value  */ 0x04, 0x14 };

	// MD5+SHA-1 has no DigestInfo; the single byte is the combined hash length.
	private static final byte[] md5sha1Prefix = new byte[]  {	0x24 };
	private BigInteger modulus = null, publicExponent = null, privateExponent = null, primeP = null
											, primeQ = null, crtCoefficient = null, dP = null, dQ = null;

	private boolean strictKeySize = false;

	/**
	 * Selects the DigestInfo prefix by the digest's class; the order matters only if one of these
	 * classes extends another.
	 */
	private static byte[] hashPrefix(Digest h) throws CryptoException {
			if (h instanceof MD5Digest) return md5Prefix;
			if (h instanceof MD2Digest) return md2Prefix;
			if (h instanceof SHA1Digest) return sha1Prefix;
			if (h instanceof Sha224Digest) return sha224Prefix;
			if (h instanceof Sha256Digest) return sha256Prefix;
			if (h instanceof SHA384Digest) return sha384Prefix;
			if (h instanceof SHA512Digest) return sha512Prefix;
			if (h instanceof MD5SHA1Digest) return md5sha1Prefix;
			if (h  instanceof RIPEMD160Digest ) return ripemd160Prefix;

			throw new CryptoException("Unsupported hash.");
	}


	private static byte[] hashPrefixByName(String algorithmName ) throws CryptoException {
		if (algorithmName != null) algorithmName = algorithmName.toUpperCase();

		// A null name defaults to SHA-1.
		if (algorithmName == null ||algorithmName.equals("SHA1")) return sha1Prefix;
		if (algorithmName.equals("MD5")) return md5Prefix;
		if (algorithmName.equals("MD2")) return md2Prefix;
		if (algorithmName.equals("SHA256")) return sha256Prefix;
		if (algorithmName.equals("SHA384")) return sha384Prefix;
		if (algorithmName.equals("SHA512")) return sha512Prefix;
		if (algorithmName.equals("SHA224")) return sha224Prefix;
		if (algorithmName.equals("RIPEMD160") || algorithmName.equals("RIPEMD-160")) return ripemd160Prefix;
		if (algorithmName.equals("MD5SHA1")) return md5sha1Prefix;
		throw new CryptoException("Unsupported hash.");
	}

	private static Digest toDigest(Object halg) throws CryptoException {
		if (halg == null) throw new NullParameterException("halg");
		Digest h;
		if (halg instanceof String) h = CipherFactory.createDigest((String) halg);
		else if (halg instanceof Digest) h = (Digest) halg;
		else throw new IllegalArgumentException("RSA requires a hash.");
		return h;
	}

	public RsaCipher() {
		this(false);
	}
	public RsaCipher(boolean compatWithMicrosoftTelephonics) {
		strictKeySize = compatWithMicrosoftTelephonics;
		legalKeySizes = new KeySizes[] { new KeySizes(384, 4096, 8) };
		keySize = 1024;
	}


	/**
	 * Pads a short result to the key length with a leading zero byte; copying at offset 1 fills
	 * the array only when the result is exactly one byte short.
	 */
	private byte[] encryptPublic(byte[] data) throws CryptoException {
		if (modulus == null || publicExponent == null) throw new CryptoException("RSA parameters not set (public key data missing).");

		BigInteger input = new BigInteger(1, data);
		byte[] result = CipherFactory.toByteArray(input.modPow(publicExponent, modulus));
		if (result.length < keySize / 8)
		{
			byte[] temp = new byte[keySize / 8];
			ArrayUtil.copy(result, 0, temp, 1, result.length);
			result = temp;
		}
		return result;
	}


	private byte[] decryptPrivate(byte[] data) throws CryptoException {
		// Fails only when neither the plain private exponent with modulus nor the CRT primes with
		// coefficient are present.
		if ((privateExponent == null || modulus == null)
				&& ((primeP == null ||primeQ == null || crtCoefficient == null))) throw new CryptoException("RSA parameters not set (private key data missing).");
		BigInteger input = new BigInteger(1, data);
		byte[] result = null;
		if (dP == null || dQ == null || primeP == null || primeQ == null || crtCoefficient == null)
		{
			if (privateExponent == null || modulus == null) throw new CryptoException("RSA parameters not set (private key data missing).");
			result = input.modPow(privateExponent, modulus).toByteArray();
		}
		else
		{
			// fast decryption using the Chinese remainder theorem
			BigInteger mP = input.modPow(dP, primeP);
			BigInteger mQ = input.modPow(dQ, primeQ);
			// Garner recombination: h = (mP - mQ) * qInv mod p, and the message is mQ + q * h.
			BigInteger h = mP.subtract(mQ).multiply(crtCoefficient).mod(primeP);
			result = mQ.add(primeQ.multiply(h)).toByteArray();

		}

		// BigInteger.toByteArray adds a sign byte when the top bit is set, so one leading zero is
		// dropped.
		if (result[0] == 0)
		{
			// Sometimes there will be a leading zero retained in the rgbOut array.
			// This should be removed.
			byte [] temp = new byte[result.length - 1];
			System.arraycopy(result,1,temp,0,temp.length);
			result = temp;
		}
		return result;
	}


	public void setKeyParameters(RsaParameters param) throws CryptoException {
		BigInteger newModulus = null, newPublicExp = null, newPrivExp = null;
		if (param.modulus == null) throw new CryptoException("Missing RSA parameter: Modulus.");
		newModulus = new BigInteger(1, param.modulus);
		if (newModulus.equals(BigInteger.ZERO)) throw new CryptoException("Invalid RSA parameter: Modulus cannot be zero.");
		if (param.publicExponent == null && param.privateExponent == null) throw new CryptoException("Missing RSA parameters: Public or Private exponent must be present.");
		if (param.publicExponent != null) newPublicExp = new BigInteger(1, param.publicExponent);
		if (newPublicExp != null && newPublicExp.equals(BigInteger.ZERO)) throw new CryptoException("Invalid RSA parameter: Exponent cannot be zero.");
		if (param.privateExponent != null) newPrivExp = new BigInteger(1, param.privateExponent);
		if (newPrivExp != null && newPrivExp.equals(BigInteger.ZERO)) throw new CryptoException("Invalid RSA paramete: D cannot be zero.");
		if (strictKeySize)
		{
			// The size check runs only in strict mode, where the range is 384 to 4096 bits in
			// steps of 8.
			if (!CipherFactory.isLegalKeySize(legalKeySizes, newModulus.bitLength()))
				CipherFactory.reportInvalidKeySize(legalKeySizes);
		}

		keySize = newModulus.bitLength();
		modulus = newModulus;
		publicExponent = newPublicExp;
		privateExponent = newPrivExp;
		// CRT parts of a previous key must not outlive it.
		primeP = primeQ = dP = dQ = crtCoefficient = null;

		if (param.primeP != null && param.primeP.length > 0) primeP = new BigInteger(1, param.primeP);
		if (param.primeQ != null && param.primeQ.length > 0) primeQ = new BigInteger(1, param.primeQ);
		// CRT exponents not supplied are derived as d mod (p-1) and d mod (q-1).
		if (param.primeExponentP != null && param.primeExponentP.length > 0) dP = new BigInteger(1, param.primeExponentP);
		else if (privateExponent != null && primeP != null)
			dP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
		if (param.primeExponentQ != null && param.primeExponentQ.length > 0) dQ = new BigInteger(1, param.primeExponentQ);
		else if (privateExponent != null && primeQ != null)
			dQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
		if (param.crtCoefficient != null && param.crtCoefficient.length > 0) crtCoefficient = new BigInteger(1, param.crtCoefficient);
		else if (primeP != null && primeQ != null)
			crtCoefficient = primeQ.modInverse(primeP);
	}


	private byte[] signPadded(byte[] rgbHash, byte[] prefix) throws CryptoException {
		if (rgbHash == null) throw new NullParameterException("rgbHash");
		// The hash length must equal the last prefix byte, for example 20 for SHA-1 and 32 for
		// SHA-256.
		if (rgbHash.length != prefix[prefix.length - 1]) throw new CryptoException("Hash size invalid.");
		if (modulus == null) throw new CryptoException("RSA parameters not set.");
		int cb = (modulus.bitLength() + 7) / 8;
		// The eleven bytes cover the 00 01 header, at least eight 0xFF bytes and the 00 separator;
		// a 1024-bit key gives cb 128, enough for SHA-1's 15 + 20 + 11 = 46.
		if (cb < prefix.length + rgbHash.length + 11) throw new CryptoException("RSA key too short to sign message.");
		byte[] pad = new byte[cb];
		pad[1] = 1;

		if (prefix != md5sha1Prefix)
		{
			// The block is 00 01, then 0xFF bytes, then 00, then the prefix and the hash; the loop
			// stops one byte early to leave the 00 separator.
			int padEnd = cb - prefix.length - rgbHash.length;
			for (int i = 2; i < padEnd - 1; i++) pad[i] = (byte) 0xFF;
			System.arraycopy(prefix, 0, pad, padEnd, prefix.length);
			System.arraycopy(rgbHash, 0, pad, padEnd + prefix.length, rgbHash.length);
		}
		else
		{
			// MD5+SHA-1 has no DigestInfo, so the 0xFF run ends at cb - 36 and the zero separator
			// sits just before the 36 hash bytes.
			int padEnd = cb - rgbHash.length - 3;
			for (int i = 2; i < padEnd + 2; i++) pad[i] = (byte) 0xFF;
			System.arraycopy(rgbHash, 0, pad, padEnd + 3, rgbHash.length);
		}
		byte[] sig = decryptPrivate(pad);
		// The private operation can drop leading zero bytes, so the signature is left-padded back
		// to the full key length.
		sig = padToLength(sig, cb);
		return sig;
	}

	private byte[] padToLength(byte[] p, int cb) {
		if (p.length < cb) {
			byte[] cp = new byte[cb];
			System.arraycopy(p, 0, cp, cb - p.length, p.length);
			p = cp;
		}
		return p;
	}


	public byte[] sign(byte[] rgbHash, Object halg) throws CryptoException {
		Digest algo = toDigest(halg);
		return signPadded(algo.computeHash(rgbHash), hashPrefix(algo));
	}

	public byte[] sign(byte[] rgbHash, String algorithmName) throws CryptoException {
		byte[] prefix = hashPrefixByName(algorithmName);
		return signPadded(rgbHash, prefix);
	}



	private boolean verifyPadded(byte[] rgbHash, byte[] prefix, byte[] rgbSignature) throws CryptoException {
		if (rgbHash == null) throw new NullParameterException("rgbHash");
		if (rgbSignature == null) throw new NullParameterException("rgbSignature");
		if (rgbHash.length != prefix[prefix.length - 1]) throw new CryptoException("Invalid hash size.");
		if (modulus == null) throw new CryptoException("RSA parameters not set.");
		int cb = (modulus.bitLength() + 7) / 8;

		if (cb < prefix.length + rgbHash.length + 11) throw new CryptoException("RSA key too short to decrypt message.");

		byte[] pad = encryptPublic(rgbSignature);
		pad = padToLength(pad, cb);

		// Restores the full block length before checking, because the public operation can return
		// fewer bytes than the key length.
		if (pad[0] != 0 || pad[1] != 1) return false;

		int padEnd = cb - prefix.length - rgbHash.length - 1;

		for (int i = 2; i < padEnd; i++) {
			if (pad[i] != (byte) 0xFF) return false;
		}
		// Here padEnd is the separator position; for MD5+SHA-1 it is the last 0xFF byte and the
		// separator takes the single prefix byte's place, so the hash start lines up with signPadded.
		if (prefix != md5sha1Prefix) { if (pad[padEnd++] != 0) return false; }
		else if (pad[padEnd++] != (byte) 0xFF) return false;

		// The whole DigestInfo prefix is compared; for MD5+SHA-1 its single byte's place holds the
		// 00 separator.
		for (int i = 0; i < prefix.length; i++, padEnd++) {
			if (pad[padEnd] != (prefix != md5sha1Prefix ? prefix[i] : 0)) return false;
		}
		for (int i = 0; i < rgbHash.length; i++, padEnd++) {
			if (pad[padEnd] != rgbHash[i]) return false;
		}
		return true;
	}


	public boolean verify(byte[] rgbHash, Object halg, byte[] rgbSignature) throws CryptoException {
		Digest algo = toDigest(halg);
		return verifyPadded(algo.computeHash(rgbHash), hashPrefix(algo), rgbSignature);
	}
}
