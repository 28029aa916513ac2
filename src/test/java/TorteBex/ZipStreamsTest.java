package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class ZipStreamsTest {
	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.writeBytes(p);
		return out.toByteArray();
	}

	/** Collects what a ZipOutput is given. */
	static class Sink extends ByteArrayOutputStream implements ZipOutput {
		public void writeBytes(byte[] b, int off, int len) {
			write(b, off, len);
		}
	}

	@Test
	void winZipAesEntryFollowsTheStandardDerivation() throws Exception {
		byte[] password = "pass word".getBytes(), data = new byte[100];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Sink sink = new Sink();
		ZipAesOutputStream out = new ZipAesOutputStream(sink, 3, password, new KeyDeriver());
		out.writeBytes(data, 0, 5);
		out.writeBytes(data, 5, 40);
		out.writeByte(data[45]);
		out.writeBytes(data, 46, 54);
		assertSame(sink, out.finishStream());
		assertThrows(IOException.class, () -> out.finish());
		byte[] written = sink.toByteArray();
		assertEquals(16 + 2 + 100 + 10, written.length);
		assertEquals(28, out.getBytesWritten());

		byte[] salt = Arrays.copyOf(written, 16);
		PBEKeySpec spec = new PBEKeySpec("pass word".toCharArray(), salt, 1000, 66 * 8);
		byte[] keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		assertArrayEquals(Arrays.copyOfRange(keys, 64, 66), Arrays.copyOfRange(written, 16, 18));
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 32, "AES"));
		byte[] cipher = Arrays.copyOfRange(written, 18, 118);
		for (int i = 0; i < 100; i++) {
			byte[] counter = new byte[16];
			counter[0] = (byte) (i / 16 + 1);
			assertEquals(data[i], (byte) (cipher[i] ^ aes.doFinal(counter)[i % 16]), "byte " + i);
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(keys, 32, 32, "HmacSHA1"));
		assertArrayEquals(Arrays.copyOf(mac.doFinal(cipher), 10), Arrays.copyOfRange(written, 118, 128));
	}

	/**
	 * A PKWARE strong-encryption AES entry (decryption header, then the data) for a password, as APPNOTE 7.2
	 * lays it out: the file key hashes the IV and all the random data, and the check data and the file data
	 * are one CBC stream.
	 */
	static byte[] strongEntry(byte[] password, byte[] content, int bits) throws Exception {
		byte[] iv = "initial vector!!".getBytes(), random = new byte[48], check = new byte[12];
		Arrays.fill(random, (byte) 0x5a);
		Arrays.fill(check, (byte) 0x33);
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] kek = derive(sha1.digest(password), bits / 8);
		byte[] erd = aes(kek, iv, random);
		byte[] mek = derive(sha1.digest(concat(iv, random)), bits / 8);
		CRC32 crc = new CRC32();
		crc.update(check);
		byte[] data = aes(mek, iv, concat(check, le((int) crc.getValue(), 4), content));
		byte[] rest = concat(le(3, 2), le(0x660E + (bits - 128) / 64, 2), le(bits, 2), le(1, 2), le(erd.length, 2), erd, le(0, 4), le(16, 2),
				Arrays.copyOf(data, 16));
		return concat(le(16, 2), iv, le(rest.length, 4), rest, Arrays.copyOfRange(data, 16, data.length));
	}

	static byte[] derive(byte[] hash, int length) throws Exception {
		byte[] ipad = new byte[64], opad = new byte[64];
		for (int i = 0; i < 64; i++) {
			ipad[i] = (byte) (0x36 ^ (i < hash.length ? hash[i] : 0));
			opad[i] = (byte) (0x5c ^ (i < hash.length ? hash[i] : 0));
		}
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		return Arrays.copyOf(concat(sha1.digest(ipad), sha1.digest(opad)), length);
	}

	static byte[] aes(byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	static byte[] le(int v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (v >> (8 * i));
		return b;
	}

	@Test
	void strongEncryptionEntryReadsBackAndRefusesAWrongPassword() throws Exception {
		byte[] content = new byte[70000];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) (i % 251);
		for (int bits = 128; bits <= 256; bits += 64) {
			byte[] entry = strongEntry("right".getBytes(), content, bits);
			// the archive goes on after the entry: only the entry's bytes may be read
			InputStream source = new ByteArrayInputStream(concat(entry, "PK\u0003\u0004 next header".getBytes()));
			DecryptingInputStream in = new DecryptingInputStream(source, "right".getBytes(), entry.length);
			assertArrayEquals(content, in.readAllBytes());
			assertEquals('P', source.read());
			AsnException e = assertThrows(AsnException.class,
					() -> new DecryptingInputStream(new ByteArrayInputStream(entry), "wrong".getBytes(), entry.length));
			assertEquals(199, e.getCode());
		}
		// a source that gives at most five bytes a call
		byte[] entry = strongEntry("right".getBytes(), Arrays.copyOf(content, 100), 128);
		InputStream trickle = new java.io.FilterInputStream(new ByteArrayInputStream(entry)) {
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 5));
			}
		};
		assertArrayEquals(Arrays.copyOf(content, 100), new DecryptingInputStream(trickle, "right".getBytes(), entry.length).readAllBytes());
	}

	@Test
	void zlibStreamsAndCodeLengthEncoding() throws Exception {
		ZlibCodec sender = new ZlibCodec(), receiver = new ZlibCodec();
		for (String message : new String[] { "first message, first message", "second", "third message" }) {
			byte[] packet = sender.compress(message.getBytes());
			assertEquals(message, new String(receiver.decompress(packet, 0, packet.length)));
		}
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		ZlibOutputStream out = new ZlibOutputStream(zlib);
		byte[] text = "zlib data, zlib data, zlib data".repeat(50).getBytes();
		out.write(text, 0, text.length);
		out.close();
		Inflater inflater = new Inflater();
		inflater.setInput(zlib.toByteArray());
		byte[] back = new byte[text.length + 10];
		assertEquals(text.length, inflater.inflate(back));
		assertTrue(inflater.finished());
		assertArrayEquals(text, Arrays.copyOf(back, text.length));

		// RFC 1951 3.2.7: 18 repeats a zero 11-138 times, 17 3-10 times, 16 the previous length 3-6 times
		RunLengthEncoder unit = new RunLengthEncoder(38, 7);
		byte[] given = { 8, 8, 8, 8, 8, 8, 8, 3, 3, 0, 0, 0, 0, 5 };
		System.arraycopy(given, 0, unit.codeLengths, 20, given.length);
		unit.encode();
		assertArrayEquals(new byte[] { 18, 8, 16, 3, 3, 17, 5 }, Arrays.copyOf(unit.encoded, unit.count));
		assertArrayEquals(new int[] { 9, 0, 3, 0, 0, 1, 0 }, Arrays.copyOf(unit.extraValues, 7));
		assertArrayEquals(new int[] { 7, 0, 2, 0, 0, 3, 0 }, Arrays.copyOf(unit.extraBitCounts, 7));
		HuffmanTable literals = new HuffmanTable(257, 15);
		for (char ch : "abracadabra".toCharArray())
			literals.frequencies[ch]++;
		literals.frequencies[256] = 1;
		literals.writeTable(new BitWriter());
		RunLengthEncoder lengths = new RunLengthEncoder(258, 7);
		System.arraycopy(literals.codeLengths, 0, lengths.codeLengths, 0, 257);
		lengths.codeLengths[257] = 1;
		lengths.encode();
		HuffmanTable codeLengthCode = new HuffmanTable(19, 7);
		lengths.countFrequencies(codeLengthCode);
		// a whole dynamic block written with these tables inflates with java.util.zip
		BitWriter bits = new BitWriter();
		bits.writeBits(1, 1);
		bits.writeBits(2, 2);
		bits.writeBits(0, 5);
		bits.writeBits(0, 5);
		literals.writeTable(bits);
		lengths.writeTo(bits, codeLengthCode);
		for (char ch : "abracadabra".toCharArray())
			literals.writeSymbol(ch);
		literals.writeSymbol(256);
		inflater = new Inflater(true);
		inflater.setInput(bits.toByteArray());
		back = new byte[20];
		assertEquals(11, inflater.inflate(back));
		assertEquals("abracadabra", new String(back, 0, 11));
	}
}
