package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EncodingUtilTest {
	private static final String FOX = "The quick brown fox jumps over the lazy dog. 0123456789!";

	private static byte[] b(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String s(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	@Test
	void encodesAndDecodesEachScheme() throws Exception {
		assertEquals("TWFu", s(EncodingUtil.encodeBytes(b("Man"), EncodingUtil.BASE64)));
		assertEquals("h=C3=A9llo=3D", s(EncodingUtil.encodeBytes(b("h\u00e9llo="), EncodingUtil.QUOTED_PRINTABLE)));
		// Quoted-printable as Python's quopri: short input, hard line breaks kept, soft breaks at 76
		// characters ("=" counted), trailing whitespace encoded; "=" LF is a soft break too.
		assertEquals("ok", s(EncodingUtil.encodeBytes(b("ok"), EncodingUtil.QUOTED_PRINTABLE)));
		assertEquals("a".repeat(75) + "=\r\n" + "a".repeat(25), s(EncodingUtil.encodeBytes(b("a".repeat(100)), EncodingUtil.QUOTED_PRINTABLE)));
		assertEquals("Zeile eins=20\r\nZeile zwei", s(EncodingUtil.encodeBytes(b("Zeile eins \r\nZeile zwei"), EncodingUtil.QUOTED_PRINTABLE)));
		assertEquals("Zeile eins\r\nZeile zwei\nab", s(EncodingUtil.decodeBytes(b("Zeile eins\r\nZeile zwei\na=\nb"), EncodingUtil.QUOTED_PRINTABLE)));
		byte[] mime = EncodingUtil.encodeBytes(new byte[100], EncodingUtil.MIME);
		assertEquals(76, s(mime).indexOf("\r\n"));
		// XX known answer: the uuencode lines (Debian's uuencode, RFC-less but fixed) in the XX alphabet.
		String xx = "hJ4VZ653pOKBf647mPrRi64NjS0-eRKpkQm-jRaJm65FcNG-gMLdt64FjNmsU\n9A12mAnEpBXQsCG2+\n";
		assertEquals("begin 644 data\n" + xx + "+\nend\n", s(EncodingUtil.encodeBytes(b(FOX), EncodingUtil.XXENCODE)));
		assertEquals(xx, s(EncodingUtil.encodeWithOptions(b(FOX), EncodingUtil.XXENCODE, null, null, null, "UTF-8")));
		// BinHex 4.0: header, data fork with a 0x90 run, CRCs, run-length and six-bit coding.
		byte[] data = b("Hello, BinHex! \u0000\u0000\u0000\u0000\u0000\u0000\u0000");
		data[15] = data[16] = data[17] = (byte) 0x90;
		String hqx = ":!*!2&J#3\"-RI5'9XE'mX)%*TENKPH#%JN!#3!`#3\"#,R!!!:\r\n";
		assertEquals(hqx, s(EncodingUtil.encodeWithOptions(data, EncodingUtil.BINHEX, null, null, null, "UTF-8")));
		assertTrue(s(EncodingUtil.encodeBytes(data, EncodingUtil.BINHEX)).startsWith("(This file must be converted"));
		assertArrayEquals(data, EncodingUtil.decodeBytes(b(hqx), EncodingUtil.BINHEX));

		byte[] all = new byte[300];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) (i * 7);
		}
		for (int format : new int[] { 1, 2, 3, 4, 5 }) {
			assertArrayEquals(all, EncodingUtil.decodeBytes(EncodingUtil.encodeBytes(all, format), format), "format " + format);
		}
		EncodingException uu = assertThrows(EncodingException.class, () -> EncodingUtil.encodeBytes(b("Cat"), EncodingUtil.UUENCODE));
		assertEquals("UUdecode", uu.getSource());
		assertThrows(EncodingException.class, () -> EncodingUtil.decodeBytes(b("#0V%T\n"), EncodingUtil.UUENCODE));
		byte[] damaged = b(hqx.replace("ENKP", "ENKQ"));
		assertThrows(EncodingException.class, () -> EncodingUtil.decodeBytes(damaged, EncodingUtil.BINHEX));
	}

	@Test
	void hmacVariantsGiveTheStandardDigests() throws Exception {
		// Formats 6 to 9 use no key: HMAC with an empty key (known answers from Python's hmac).
		assertEquals("fbdb1d1b18aa6c08324b7d64b71fb76370690e1d", s(EncodingUtil.encodeBytes(new byte[0], EncodingUtil.HMAC_SHA1)));
		assertEquals("dd2701993d29fdd0b032c233cec63403", s(EncodingUtil.encodeBytes(b("abc"), EncodingUtil.HMAC_MD5)));
		// RFC 4231 test case 2, and RFC 2202 test case 2 for the default algorithm.
		byte[] msg = b("what do ya want for nothing?");
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				s(EncodingUtil.encodeWithOptions(msg, EncodingUtil.HMAC_KEYED, "Jefe", "SHA", "256", null)));
		assertEquals("a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44",
				s(EncodingUtil.encodeWithOptions(msg, EncodingUtil.HMAC_KEYED, "Jefe", "sha224", null, null)));
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
				s(EncodingUtil.encodeWithOptions(msg, EncodingUtil.HMAC_KEYED, "Jefe", null, null, null)));
		assertEquals(20, EncodingUtil.encodeBytes(msg, EncodingUtil.HMAC_RAW).length);
		assertThrows(EncodingException.class, () -> EncodingUtil.encodeWithOptions(msg, EncodingUtil.HMAC_KEYED, "k", "XYZ", null, null));
		assertThrows(EncodingException.class, () -> EncodingUtil.decodeBytes(msg, EncodingUtil.HMAC_SHA256));
	}

	@Test
	void multipartRoundTripAndBoundarySplitting() throws Exception {
		MimePart text = new MimePart();
		text.setName("comment");
		text.setDecodedString("caf\u00e9\r\n--not a boundary");
		MimePart file = new MimePart();
		file.setName("upload");
		file.setFileName("a.bin");
		file.setContentType("application/octet-stream");
		file.setContentTypeAttr("x-kind=raw");
		file.setContentEncoding("base64");
		file.setHeaders("X-Extra: 1");
		byte[] bin = new byte[30000];
		for (int i = 0; i < bin.length; i++) {
			bin[i] = (byte) (i % 251);
		}
		file.setDecodedData(bin);

		EncodedMultipart built = EncodingUtil.buildResultWithOptions(new MimePart[] { text, file }, true, "XyZ", "Subject: test");
		assertTrue(built.getHeaders().contains("boundary=\"XyZ\""));
		assertTrue(s(built.getMessage()).startsWith(built.getHeaders() + "\r\n\r\n"));

		ParsedDocument doc = EncodingUtil.parseDocument(built.getMessage());
		assertTrue(doc.getHeaders().contains("Subject: test"));
		MimePart[] parts = doc.getParts();
		assertEquals(2, parts.length);
		assertEquals("comment", parts[0].getName());
		assertEquals("form-data", parts[0].getContentDisposition());
		assertEquals("caf\u00e9\r\n--not a boundary", parts[0].getDecodedString());
		assertEquals("upload", parts[1].getName());
		assertEquals("a.bin", parts[1].getFileName());
		assertEquals("application/octet-stream", parts[1].getContentType());
		assertEquals("x-kind=raw", parts[1].getContentTypeAttr());
		assertEquals("base64", parts[1].getContentEncoding());
		assertTrue(parts[1].getHeaders().contains("X-Extra: 1"));
		assertArrayEquals(bin, parts[1].getDecodedData());

		// Without headers the boundary is given or read from the first line.
		EncodedMultipart bare = EncodingUtil.buildResultWithName(new MimePart[] { text }, "b1");
		assertEquals(1, EncodingUtil.parseDocumentWithName(bare.getMessage(), "b1").getParts().length);
		assertEquals("caf\u00e9\r\n--not a boundary", EncodingUtil.parseDocument(bare.getMessage()).getParts()[0].getDecodedString());
		MimePart ok = new MimePart();
		ok.setDecodedString("ok");
		ok.setContentEncoding("quoted-printable");
		assertEquals("ok", EncodingUtil.parseDocument(EncodingUtil.buildResult(new MimePart[] { ok }).getMessage()).getParts()[0].getDecodedString());

		// One-byte reads return bytes 0xFF and 0xFE as data, -2 at the boundary and -1 at the end.
		byte[] stream = { 1, (byte) 0xFF, (byte) 0xFE, '|', 2 };
		DelimitedStream ds = new DelimitedStream(new ByteArrayInputStream(stream), new byte[] { '|' });
		ds.resetBoundary(new byte[] { '|' });
		int[] got = new int[6];
		for (int i = 0; i < got.length; i++) {
			got[i] = ds.read();
		}
		assertArrayEquals(new int[] { 1, 0xFF, 0xFE, -2, 2, -1 }, got);
		// They end where the bulk read ends, also after a boundary near the end of the buffered data.
		ds = new DelimitedStream(new ByteArrayInputStream(b("AAAAAAAAAA\r\n--XyZtail")), b("\r\n--XyZ"));
		ds.resetBoundary(b("\r\n--XyZ"));
		StringBuilder split = new StringBuilder();
		for (int c = ds.read(); c != -1; c = ds.read()) {
			split.append(c == -2 ? '|' : (char) c);
		}
		assertEquals("AAAAAAAAAA|tail", split.toString());
	}
}
