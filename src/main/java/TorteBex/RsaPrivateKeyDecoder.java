/*
 * Decodes an RSA private key from ASN.1 bytes into its modulus, exponents, primes and coefficient,
 * then stores the password. It accepts a bare key sequence, or a key wrapped with an algorithm
 * identifier inside an octet string, in which case it parses the inner sequence.
 */
package TorteBex;

import java.math.BigInteger;

class RsaPrivateKeyDecoder extends RsaPrivateKeyBase {
	public RsaPrivateKeyDecoder(byte[] key, String password) {
		AsnReader reader = new AsnReader(key);
		try {
			reader.readSequence(); // skip header.
			reader.skipVersion();
		} catch (Exception e) {
			// Any failure to read the header is reported as a wrong password.
			throw new SpreadsheetException(280,
					"Error decoding key: password was incorrect.");
		}

		byte[] tmpkey = reader.readContent();
		// A tag with bit 16 set marks a wrapped key, and its algorithm identifier and null
		// parameters are read and skipped.
		if ((reader.getLastTag() & 16) == 16) {
			AsnReader subreader = new AsnReader(tmpkey);
			subreader.readObjectId();
			subreader.readNull();

			tmpkey = reader.readContent();
			// Bit 4 set means the key bytes are inside an octet string, so they are parsed again
			// as a sequence with its own version.
			if ((reader.getLastTag() & 4) == 4) {
				reader = new AsnReader(tmpkey);
				reader.readSequence();
				reader.skipVersion();

				tmpkey = reader.readContent();
			}
		}
		// The first key field must have bit 2 set, as an integer does, before the eight values are
		// read.
		if ((reader.getLastTag() & 2) != 2)
			throw new SpreadsheetException(280,
					"Unknown ASN.1 format for RSA key.");
		try {
			// Each field is read as an unsigned big-endian value, so a leading zero byte never
			// makes it negative.
			this.modulus = new BigInteger(1, tmpkey);
			this.publicExponent = new BigInteger(1, reader.readContent());
			this.privateExponent = new BigInteger(1, reader.readContent());
			this.prime1 = new BigInteger(1, reader.readContent());
			this.prime2 = new BigInteger(1, reader.readContent());
			this.exponent1 = new BigInteger(1, reader.readContent());
			this.exponent2 = new BigInteger(1, reader.readContent());
			this.coefficient = new BigInteger(1, reader.readContent());
		} catch (Exception e) {
			throw new SpreadsheetException(280,
					"Error decoding key: password was incorrect.");
		}

		this.setPassword(password);
	}
}
