package TorteBex;

import org.ietf.jgss.Oid;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/** The DER records against a certificate and a PKCS#12 store made by the JDK's keytool. */
class AsnRecordsTest {
	private static X509Certificate cert;
	private static byte[] certDer;
	private static byte[] pfx;

	@BeforeAll
	static void makeCertificate(@TempDir Path dir) throws Exception {
		Path store = dir.resolve("store.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "keytool", "-genkeypair", "-alias", "a", "-keyalg", "EC", "-groupname", "secp256r1", "-dname",
				"CN=Asn Test,O=Records", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(),
				"-storepass", "secret12", "-keypass", "secret12").redirectErrorStream(true).start();
		// The output is read before waitFor, so a full pipe cannot stall keytool. Errors are
		// merged in and shown if the exit code is not 0.
		String out = new String(keytool.getInputStream().readAllBytes());
		assertEquals(0, keytool.waitFor(), out);
		pfx = Files.readAllBytes(store);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new ByteArrayInputStream(pfx), "secret12".toCharArray());
		cert = (X509Certificate) keyStore.getCertificate("a");
		certDer = cert.getEncoded();
	}

	private static byte[] written(RecordBase record) throws Exception {
		OutputBuffer out = new OutputBuffer();
		record.write(out);
		return out.toByteArray();
	}

	@Test
	void recordsReadAndWriteWhatTheJdkWrites() throws Exception {
		// Certificate: body, signature algorithm (no parameters for ECDSA) and signature.
		SignedCertificate certificate = new SignedCertificate();
		// consume returns the offset after the record; here that is the whole array.
		assertEquals(certDer.length, certificate.consume(certDer, 0));
		assertTrue(certificate.complete);
		assertEquals(cert.getSigAlgOID(), certificate.signatureAlgorithm.algorithm.oid);
		assertFalse(certificate.signatureAlgorithm.parameters.isActive());
		assertArrayEquals(cert.getTBSCertificate(), written(certificate.tbsCertificate));
		assertArrayEquals(certDer, written(certificate));

		// Certificate body: its fields are the JDK's, optional unique ids absent, extensions [3].
		byte[] tbs = cert.getTBSCertificate();
		TbsCertificate body = new TbsCertificate();
		assertEquals(tbs.length, body.consume(tbs, 0));
		assertTrue(body.complete);
		// A0 03 is context tag [0] holding INTEGER 2, the v3 version.
		assertArrayEquals(new byte[] { (byte) 0xA0, 3, 2, 1, 2 }, written(body.version));
		// The serial bytes are two's complement, as BigInteger(byte[]) reads them.
		assertEquals(cert.getSerialNumber(), new BigInteger(body.serialNumber.data));
		assertArrayEquals(cert.getIssuerX500Principal().getEncoded(), written(body.issuer));
		assertArrayEquals(cert.getPublicKey().getEncoded(), written(body.subjectPublicKey));
		assertNull(body.issuerUniqueId.data);
		assertNull(body.subjectUniqueId.data);
		assertTrue(body.extensions.isPresent());
		assertArrayEquals(tbs, written(body));

		// Algorithm identifier with parameters: the key's, whose parameter is the curve's OID.
		byte[] keyInfo = cert.getPublicKey().getEncoded();
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
		// Offset 2 skips the key info's SEQUENCE tag and one-byte length, 0x30 0x59 for P-256. The
		// result is where the identifier ends.
		int end = algorithm.consume(keyInfo, 2);
		assertTrue(algorithm.complete);
		assertEquals("1.2.840.10045.2.1", algorithm.algorithm.oid);
		assertTrue(algorithm.parameters.isActive());
		assertArrayEquals(new Oid("1.2.840.10045.3.1.7").getDER(), written(algorithm.parameters));
		assertArrayEquals(Arrays.copyOfRange(keyInfo, 2, end), written(algorithm));

		// BER: indefinite length, the parameters followed by the end marker arriving later.
		byte[] ber = { 0x30, (byte) 0x80, 6, 3, 0x2A, 3, 4, 5, 0, 0, 0 };
		AlgorithmIdentifier indefinite = new AlgorithmIdentifier();
		assertEquals(9, indefinite.consume(Arrays.copyOf(ber, 9), 0));
		assertFalse(indefinite.complete);
		assertEquals(ber.length, indefinite.consume(ber, 9));
		assertTrue(indefinite.complete);
		assertEquals("1.2.3.4", indefinite.algorithm.oid);
		assertArrayEquals(new byte[] { 0x30, 7, 6, 3, 0x2A, 3, 4, 5, 0 }, written(indefinite));
		AlgorithmIdentifier bare = new AlgorithmIdentifier();
		// The OID is followed directly by the end marker, so no parameters are read.
		assertEquals(9, bare.consume(new byte[] { 0x30, (byte) 0x80, 6, 3, 0x2A, 3, 4, 0, 0 }, 0));
		assertFalse(bare.parameters.isActive());

		// Object identifier whose first arc is 2, both ways.
		ObjectIdentifier oid = new ObjectIdentifier();
		// Under first arc 2 the second arc may exceed 39: 2·40 + 999 = 1079 needs two base-128
		// bytes.
		oid.oid = "2.999.3";
		assertArrayEquals(new Oid("2.999.3").getDER(), written(oid));
		ObjectIdentifier decoded = new DefaultOidDecoder();
		decoded.decode(new Oid("2.999.3").getDER(), 0);
		assertEquals("2.999.3", decoded.oid);

		// Octet string: the value of the subject key identifier extension.
		byte[] keyId = cert.getExtensionValue("2.5.29.14");
		ByteArrayField octets = new ByteArrayField();
		assertEquals(keyId.length, octets.consume(keyId, 0));
		assertEquals(22, octets.data.length);
		assertArrayEquals(keyId, written(new ByteArrayField(octets.data)));

		// PKCS#12 store: version, content and MacData {digest, salt, iterations}.
		Pkcs12Pfx store = new Pkcs12Pfx();
		assertEquals(pfx.length, store.consume(pfx, 0));
		assertArrayEquals(pfx, written(store));
		byte[] macData = written(store.macData);
		DataRecord mac = new DataRecord();
		assertEquals(macData.length, mac.consume(macData, 0));
		assertTrue(mac.complete);
		// The body holds 20 bytes, and the trailer holds the iteration count keytool used.
		assertEquals(20, mac.body.data.length);
		assertTrue(mac.trailer.isPresent());
		assertEquals(10000, new BigInteger(mac.trailer.data).intValue());
		assertArrayEquals(macData, written(mac));
	}

	@Test
	void signerInfoKeepsBothOptionalBlocks() throws Exception {
		SignerInfo signer = new SignerInfo();
		RecordBase[] blocks = { signer.firstBlock, signer.secondBlock, signer.thirdBlock, signer.authenticatedAttributes,
				signer.fourthBlock, signer.fifthBlock, signer.unauthenticatedAttributes };
		// Every block gets its own data {i, 7}, so a block read into the wrong field shows. The
		// unauthenticated attributes are index 6, hence {6, 7}.
		int[] tags = { 2, 0x30, 0x30, 0, 0x30, 4, 0 };
		for (int i = 0; i < blocks.length; i++) {
			blocks[i].tag = tags[i];
			blocks[i].data = new byte[] { (byte) i, 7 };
		}
		signer.authenticatedAttributes.setPresent(true);
		signer.unauthenticatedAttributes.setPresent(true);
		byte[] der = written(signer);

		SignerInfo read = new SignerInfo();
		assertEquals(der.length, read.consume(der, 0));
		assertTrue(read.complete);
		assertTrue(read.authenticatedAttributes.isPresent());
		assertTrue(read.unauthenticatedAttributes.isPresent());
		assertArrayEquals(new byte[] { 6, 7 }, read.unauthenticatedAttributes.data);
		assertArrayEquals(der, written(read));
	}

	/** A stream that hands out one byte at a time. */
	private static InputStream trickle(byte[] bytes) {
		return new FilterInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				// At most one byte comes back per read, so decoding must loop over short reads.
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	void choicesPickTheCertificateOrTheExtendedOneByTag() throws Exception {
		// A0 80 is an indefinite [0] holding the OCTET STRING 04 01 09, then the end marker 00 00.
		byte[] extended = { (byte) 0xA0, (byte) 0x80, 4, 1, 9, 0, 0 };
		byte[] both = Arrays.copyOf(certDer, certDer.length + extended.length);
		System.arraycopy(extended, 0, both, certDer.length, extended.length);

		AsnInputStream in = new AsnInputStream(trickle(both));
		CertificateChoice first = new CertificateChoice();
		first.decode(in);
		assertNull(first.tagged);
		CertificateChoice second = new CertificateChoice();
		second.decode(in);
		assertNull(second.sequence);
		AsnInputStream out = new AsnInputStream();
		first.encode(out);
		second.encode(out);
		// Written back in DER: the indefinite length becomes a definite one.
		byte[] der = Arrays.copyOf(certDer, certDer.length + 5);
		System.arraycopy(new byte[] { (byte) 0xA0, 3, 4, 1, 9 }, 0, der, certDer.length, 5);
		assertArrayEquals(der, out.toByteArray());

		// The byte-array choice, with the input growing over several calls.
		CertificateChoiceElement choice = new CertificateChoiceElement();
		int pos = 0;
		// The input grows over several calls: 1, 2, 90, then all but the last byte. Each call
		// resumes at pos and stays incomplete until the full certificate is given.
		for (int length : new int[] { 1, 2, 90, certDer.length - 1 }) {
			pos = choice.decode(Arrays.copyOf(certDer, length), pos);
			assertFalse(choice.complete);
		}
		assertEquals(certDer.length, choice.decode(certDer, pos));
		assertTrue(choice.complete);
		assertNull(choice.otherCertificate);
		assertEquals(certDer.length, choice.totalLength);
		EncodeBuffer encoded = new EncodeBuffer();
		choice.encode(encoded);
		assertArrayEquals(certDer, encoded.toByteArray());

		CertificateChoiceElement other = new CertificateChoiceElement();
		assertEquals(extended.length, other.decode(extended, 0));
		assertNull(other.certificate);
		assertArrayEquals(new byte[] { 4, 1, 9 }, other.otherCertificate.content);
	}

	@Test
	void badInputRaisesAsnException() {
		AsnException wrongTag = assertThrows(AsnException.class,
				() -> new ByteArrayField().consume(new byte[] { 2, 1, 5 }, 0));
		assertTrue(wrongTag.getMessage().contains("Expected tag 0x4 but found 0x2"), wrongTag.getMessage());

		// The certificate cut by one byte, its outer length made to fit: the signature runs past it.
		byte[] cut = Arrays.copyOf(certDer, certDer.length - 1);
		// Bytes 2 and 3 are the outer two-byte length after 30 82. Lowering it by one makes the
		// outer SEQUENCE fit the cut array, so only the inner signature overruns.
		int length = ((cut[2] & 0xFF) << 8 | cut[3] & 0xFF) - 1;
		cut[2] = (byte) (length >> 8);
		cut[3] = (byte) length;
		AsnException truncated = assertThrows(AsnException.class, () -> new SignedCertificate().consume(cut, 0));
		assertTrue(truncated.getMessage().contains("runs past"), truncated.getMessage());

		AsnException ended = assertThrows(AsnException.class, () -> new CertificateChoice()
				.decode(new AsnInputStream(new ByteArrayInputStream(Arrays.copyOf(certDer, 100)))));
		assertTrue(ended.getMessage().contains("end of input"), ended.getMessage());

		AsnException unknown = assertThrows(AsnException.class,
				() -> new CertificateChoice().decode(new AsnInputStream(new ByteArrayInputStream(new byte[] { 4, 0 }))));
		assertEquals(0xde, unknown.getCode());
	}
}
