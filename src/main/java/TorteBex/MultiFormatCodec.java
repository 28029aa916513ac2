package TorteBex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Byte encoder: turns decoded data into encoded data and back in the format set (the numbers of
 * EncodingUtil's constants). Outside raw mode UU and XX output is framed by "begin"/"end" lines
 * and BinHex output starts with its notice line; decoding takes either form. The HMAC formats only
 * encode: 6 to 10 give the digest in hex, 11 the digest bytes.
 */
public class MultiFormatCodec {
	private static final String SOURCE = "Base64Codec";
	private static final String XX_CHARS = "+-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String HQX_CHARS = "!\"#$%&'()*+,-012345689@ABCDEFGHIJKLMNPQRSTUVXYZ[`abcdefhijklmpqr";
	private static final String HQX_NOTICE = "(This file must be converted with BinHex 4.0)";
	private static final String[] HMAC_FORMATS = { "SHA1", "MD5", "SHA224", "SHA256" };

	/**
	 * 3 is plain Base64, the default.
	 */
	private int format = 3;
	private byte[] decodedData = new byte[0];
	private byte[] encodedData = new byte[0];
	/**
	 * Used for the HMAC key bytes and for the hex digest text.
	 */
	private Charset charset = Charset.forName("UTF-8");
	private boolean rawMode;
	private String hmacKey = "";
	private String hmacAlgorithm = "SHA1";

	public MultiFormatCodec() {
	}

	/** Takes "Name=Value" settings: GUIAvailable, HMACKey, HMACAlgorithm ("alg" or "alg-hashtype"). */
	public String config(String setting) throws EncodingException {
		// Only the first '=' splits, so a value may itself contain '='. A name without '=' reads
		// the setting instead of setting it.
		int eq = setting.indexOf('=');
		String name = eq < 0 ? setting : setting.substring(0, eq);
		String value = eq < 0 ? null : setting.substring(eq + 1);
		if (name.equalsIgnoreCase("HMACKey")) {
			if (value == null) {
				return hmacKey;
			}
			hmacKey = value;
		} else if (name.equalsIgnoreCase("HMACAlgorithm")) {
			if (value == null) {
				return hmacAlgorithm;
			}
			hmacAlgorithm = value;
		} else if (!name.equalsIgnoreCase("GUIAvailable")) {
			throw new EncodingException(SOURCE, "Unknown setting: " + name);
		}
		return "";
	}

	public void setCharset(String charset) throws EncodingException {
		try {
			this.charset = Charset.forName(charset);
		} catch (IllegalArgumentException e) {
			throw new EncodingException(SOURCE, "Unknown charset: " + charset);
		}
	}

	public void setRawMode(boolean rawMode) {
		this.rawMode = rawMode;
	}

	public void setDecodedData(byte[] data) {
		this.decodedData = data;
	}

	public void setEncodedData(byte[] data) {
		this.encodedData = data;
	}

	public byte[] getEncodedData() {
		return encodedData;
	}

	public byte[] getDecodedData() {
		return decodedData;
	}

	public void setFormat(int format) throws EncodingException {
		// 0 to 5 are reversible codecs; 6 to 11 are HMAC outputs.
		if (format < 0 || format > 11) {
			throw new EncodingException(SOURCE, "Unknown format: " + format);
		}
		this.format = format;
	}

	public void encode() throws EncodingException {
		switch (format) {
		case 0:
			encodedData = frame(encodeLines(decodedData, null));
			break;
		case 1:
			encodedData = frame(encodeLines(decodedData, XX_CHARS));
			break;
		case 2:
			encodedData = encodeBinHex(decodedData);
			break;
		case 3:
			// Plain Base64 has no line breaks; format 4 breaks at 76 characters with CRLF.
			encodedData = Base64.getEncoder().encode(decodedData);
			break;
		case 4:
			encodedData = Base64.getMimeEncoder().encode(decodedData);
			break;
		case 5:
			encodedData = encodeQuotedPrintable(decodedData);
			break;
		default:
			byte[] mac = hmac();
			// Formats 6 to 10 give lowercase hex in the charset, so SHA1's 20 bytes become 40
			// characters. Format 11 gives the raw bytes.
			encodedData = format == 11 ? mac : HexUtil.toHex(mac).toLowerCase(Locale.ROOT).getBytes(charset);
			break;
		}
	}

	public void decode() throws EncodingException {
		try {
			switch (format) {
			case 0:
				decodedData = decodeLines(encodedData, null);
				break;
			case 1:
				decodedData = decodeLines(encodedData, XX_CHARS);
				break;
			case 2:
				decodedData = decodeBinHex(encodedData);
				break;
			case 3:
			case 4:
				// The MIME decoder skips characters outside the alphabet, such as line breaks, so
				// it reads output of format 3 and format 4.
				decodedData = Base64.getMimeDecoder().decode(encodedData);
				break;
			case 5:
				decodedData = decodeQuotedPrintable(encodedData);
				break;
			default:
				throw new EncodingException(SOURCE, "A hash cannot be decoded.");
			}
		} catch (IllegalArgumentException | DecoderException | IndexOutOfBoundsException e) {
			throw new EncodingException(SOURCE, "Invalid encoded data: " + e.getMessage());
		}
	}

	private byte[] hmac() throws EncodingException {
		// 6 to 9 pick from HMAC_FORMATS; 10 and 11 use the configured algorithm.
		String algorithm = format == 10 || format == 11 ? hmacAlgorithm : HMAC_FORMATS[format - 6];
		// Case, any "HMAC", '-' and '_' are dropped, so "sha-256" becomes "HmacSHA256".
		String name = "Hmac" + algorithm.toUpperCase(Locale.ROOT).replace("HMAC", "").replace("-", "").replace("_", "");
		// A bare "SHA" means SHA-1.
		if (name.equals("HmacSHA")) {
			name = "HmacSHA1";
		}
		byte[] key = hmacKey.getBytes(charset);
		try {
			Mac mac = Mac.getInstance(name);
			// An empty key is padded with zero bytes like any short key, as one zero byte is.
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, name));
			return mac.doFinal(decodedData);
		} catch (java.security.GeneralSecurityException e) {
			throw new EncodingException(SOURCE, "Unsupported HMAC algorithm: " + algorithm);
		}
	}

	// Quoted-printable (RFC 2045 6.7): line breaks (CRLF or LF) stay; "=", bytes outside 33-126 and
	// whitespace at a line end become =XX; soft breaks ("=" CRLF) keep lines to 76 characters.
	static byte[] encodeQuotedPrintable(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int column = 0;
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xFF;
			if (lineBreakAt(data, i)) {
				out.write(c);
				column = 0;
				continue;
			}
			boolean lineEnd = i + 1 == data.length || lineBreakAt(data, i + 1);
			// A space or tab right before a line break is encoded, as RFC 2045 requires; elsewhere
			// it stays plain.
			boolean plain = (c >= 33 && c <= 126 && c != '=') || ((c == ' ' || c == '\t') && !lineEnd);
			String text = plain ? String.valueOf((char) c) : String.format("=%02X", c);
			// The last character of a line may reach column 76. Others must leave room for the
			// soft-break '=', so the limit is 75; at column 74, "=3D" forces a break.
			if (column + text.length() > (lineEnd ? 76 : 75)) {
				out.writeBytes(new byte[] { '=', '\r', '\n' });
				column = 0;
			}
			out.writeBytes(text.getBytes(Charset.forName("US-ASCII")));
			column += text.length();
		}
		return out.toByteArray();
	}

	/**
	 * CR counts only when LF follows, so a lone CR is encoded as =0D and CRLF passes through as
	 * two raw bytes.
	 */
	private static boolean lineBreakAt(byte[] data, int i) {
		return data[i] == '\n' || (data[i] == '\r' && i + 1 < data.length && data[i + 1] == '\n');
	}

	// Line by line, so hard line breaks stay as they are; a line ending in "=" is joined to the next.
	private static byte[] decodeQuotedPrintable(byte[] encoded) throws DecoderException {
		Charset latin1 = Charset.forName("ISO-8859-1");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Splits after each LF, so every piece keeps its own line break.
		for (String line : new String(encoded, latin1).split("(?<=\n)")) {
			String text = line.replaceFirst("\r?\n$", "");
			// A trailing '=' is a soft break; it and the line break after it are dropped.
			boolean soft = text.endsWith("=");
			// Malformed =XX sequences throw DecoderException, which decode reports as invalid
			// data.
			out.writeBytes(QuotedPrintableCodec.decodeQuotedPrintable(
					text.substring(0, text.length() - (soft ? 1 : 0)).getBytes(latin1)));
			out.writeBytes(line.substring(soft ? line.length() : text.length()).getBytes(latin1));
		}
		return out.toByteArray();
	}

	// UU (alphabet null: character 32 + value, 0 as '`') and XX: lines of up to 45 bytes, each
	// led by its byte count.
	private static String encodeLines(byte[] data, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int start = 0; start < data.length; start += 45) {
			// 45 bytes make 60 characters, plus the count character at the start.
			int n = Math.min(45, data.length - start);
			sb.append(sixBit(n, alphabet));
			for (int i = start; i < start + n; i += 3) {
				int b0 = data[i] & 0xFF;
				// A short last group is padded with zero bytes, and the count tells the decoder
				// how many are real. For example, 4 bytes give count '$' (4 + 32) and 8
				// characters.
				int b1 = i + 1 < start + n ? data[i + 1] & 0xFF : 0;
				int b2 = i + 2 < start + n ? data[i + 2] & 0xFF : 0;
				sb.append(sixBit(b0 >> 2, alphabet)).append(sixBit((b0 << 4 | b1 >> 4) & 0x3F, alphabet))
						.append(sixBit((b1 << 2 | b2 >> 6) & 0x3F, alphabet)).append(sixBit(b2 & 0x3F, alphabet));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private byte[] frame(String lines) {
		String text = rawMode ? lines
				: "begin 644 data\n" + lines + (format == 0 ? "`" : "+") + "\nend\n";
		return text.getBytes(Charset.forName("US-ASCII"));
	}

	private static char sixBit(int v, String alphabet) {
		// UU writes 0 as '`', so no output character is a space.
		return alphabet != null ? alphabet.charAt(v) : v == 0 ? '`' : (char) (v + 32);
	}

	private static int sixBitValue(char c, String alphabet) throws EncodingException {
		// The 6-bit mask makes both ' ' and '`' read as 0 in UU. Only characters 32 to 96 are
		// accepted.
		int v = alphabet != null ? alphabet.indexOf(c) : (c - 32) & 0x3F;
		if (v < 0 || (alphabet == null && (c < 32 || c > 96))) {
			throw new EncodingException(SOURCE, "Invalid character in encoded data: " + c);
		}
		return v;
	}

	private static byte[] decodeLines(byte[] encoded, String alphabet) throws EncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String line : new String(encoded, Charset.forName("ISO-8859-1")).split("\r?\n")) {
			// Blank, "begin" and "end" lines are skipped, so framed and raw input both decode. A
			// zero-count line writes nothing.
			if (line.isEmpty() || line.startsWith("begin ") || line.equals("end")) {
				continue;
			}
			// The first character gives the byte count. Characters missing from a short line read
			// as 0.
			int n = sixBitValue(line.charAt(0), alphabet);
			int[] group = new int[4];
			for (int i = 0, pos = 1; i < n; i += 3, pos += 4) {
				for (int k = 0; k < 4; k++) {
					group[k] = pos + k < line.length() ? sixBitValue(line.charAt(pos + k), alphabet) : 0;
				}
				out.write(group[0] << 2 | group[1] >> 4);
				// Only n bytes of the last group are written, so the padding is dropped.
				if (i + 1 < n) {
					out.write((group[1] << 4 | group[2] >> 2) & 0xFF);
				}
				if (i + 2 < n) {
					out.write((group[2] << 6 | group[3]) & 0xFF);
				}
			}
		}
		return out.toByteArray();
	}

	// BinHex 4.0: a header (empty name, no type, creator or flags), the data fork and an empty
	// resource fork, each with its CRC; then run-length coding with 0x90, six-bit characters in
	// lines of 64 between ':' marks.
	private byte[] encodeBinHex(byte[] data) {
		ByteArrayOutputStream bin = new ByteArrayOutputStream();
		// 20 bytes with an empty name: length byte, version, type, creator and flags, then the
		// data length at offset 12 and the resource length at 16, which stays 0.
		byte[] header = new byte[20];
		writeInt(header, 12, data.length);
		bin.write(header, 0, 20);
		writeCrc(bin, header, 20);
		bin.write(data, 0, data.length);
		writeCrc(bin, data, data.length);
		// A CRC over zero bytes is 0, which covers the empty resource fork.
		writeCrc(bin, data, 0);
		byte[] plain = bin.toByteArray();

		ByteArrayOutputStream rle = new ByteArrayOutputStream();
		for (int i = 0; i < plain.length;) {
			int b = plain[i] & 0xFF;
			int run = 1;
			// Runs are capped at 255, the largest count one byte holds.
			while (i + run < plain.length && plain[i + run] == plain[i] && run < 255) {
				run++;
			}
			rle.write(b);
			// A literal 0x90 is escaped as 0x90 0x00.
			if (b == 0x90) {
				rle.write(0);
			}
			// Three or more copies become the byte, the marker 0x90 and the total count, so five
			// 'A's become 'A' 0x90 5. Two copies are simply repeated, since a run is no shorter.
			if (run > 2) {
				rle.write(0x90);
				rle.write(run);
			} else if (run == 2) {
				rle.write(b);
				if (b == 0x90) {
					rle.write(0);
				}
			}
			i += run;
		}
		byte[] packed = rle.toByteArray();

		StringBuilder sb = new StringBuilder();
		if (!rawMode) {
			sb.append(HQX_NOTICE).append("\r\n\r\n");
		}
		sb.append(':');
		int column = 1;
		for (int i = 0; i < packed.length; i += 3) {
			int b0 = packed[i] & 0xFF;
			int b1 = i + 1 < packed.length ? packed[i + 1] & 0xFF : 0;
			int b2 = i + 2 < packed.length ? packed[i + 2] & 0xFF : 0;
			int[] v = { b0 >> 2, (b0 << 4 | b1 >> 4) & 0x3F, (b1 << 2 | b2 >> 6) & 0x3F, b2 & 0x3F };
			// A final partial group writes only the characters it fills: 1 byte gives 2, and 2
			// bytes give 3.
			int count = i + 2 < packed.length ? 4 : i + 1 < packed.length ? 3 : 2;
			for (int k = 0; k < count; k++) {
				// Lines hold 64 characters, and the first line counts its opening ':'.
				if (column == 64) {
					sb.append("\r\n");
					column = 0;
				}
				sb.append(HQX_CHARS.charAt(v[k]));
				column++;
			}
		}
		sb.append(":\r\n");
		return sb.toString().getBytes(Charset.forName("US-ASCII"));
	}

	private static byte[] decodeBinHex(byte[] encoded) throws EncodingException {
		String text = new String(encoded, Charset.forName("ISO-8859-1"));
		int notice = text.indexOf(HQX_NOTICE);
		// The data begins at the first ':' after the notice, or at the first ':' in the text when
		// there is no notice.
		int start = text.indexOf(':', notice < 0 ? 0 : notice + HQX_NOTICE.length());
		int end = text.indexOf(':', start + 1);
		if (start < 0 || end < 0) {
			throw new EncodingException(SOURCE, "No BinHex data found.");
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		int bits = 0;
		int nbits = 0;
		for (int i = start + 1; i < end; i++) {
			char c = text.charAt(i);
			// Line breaks and other whitespace inside the data are ignored.
			if (Character.isWhitespace(c)) {
				continue;
			}
			int v = HQX_CHARS.indexOf(c);
			if (v < 0) {
				throw new EncodingException(SOURCE, "Invalid character in BinHex data: " + c);
			}
			bits = bits << 6 | v;
			nbits += 6;
			// Four characters give 3 bytes. High bits may shift out of the int, but only the low
			// nbits + 8 bits are read.
			if (nbits >= 8) {
				nbits -= 8;
				packed.write(bits >> nbits & 0xFF);
			}
		}
		byte[] p = packed.toByteArray();
		ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
		int last = 0;
		for (int i = 0; i < p.length; i++) {
			int b = p[i] & 0xFF;
			// 0x90 followed by n repeats the previous byte up to n copies in all; 0x90 0 is a
			// literal 0x90. A 0x90 at the very end is kept as a plain byte.
			if (b == 0x90 && i + 1 < p.length) {
				int count = p[++i] & 0xFF;
				if (count == 0) {
					plainOut.write(last = 0x90);
				} else {
					for (int k = 1; k < count; k++) {
						plainOut.write(last);
					}
				}
			} else {
				plainOut.write(last = b);
			}
		}
		byte[] plain = plainOut.toByteArray();
		// The name-length byte, the name, then 19 bytes, so an empty name gives 20. Empty input
		// throws an index error, reported as invalid data.
		int headerLength = 1 + (plain[0] & 0xFF) + 19;
		int dataLength = readInt(plain, headerLength - 8);
		int resourceLength = readInt(plain, headerLength - 4);
		// The data begins after the header's 2-byte CRC.
		int dataStart = headerLength + 2;
		// The +4 covers the data and resource CRCs. The resource fork's CRC itself is not
		// compared.
		if (plain.length < dataStart + dataLength + 4 + resourceLength
				|| crc(plain, 0, headerLength) != readShort(plain, headerLength)
				|| crc(plain, dataStart, dataLength) != readShort(plain, dataStart + dataLength)) {
			throw new EncodingException(SOURCE, "BinHex data is damaged (CRC mismatch).");
		}
		byte[] data = new byte[dataLength];
		System.arraycopy(plain, dataStart, data, 0, dataLength);
		return data;
	}

	private static void writeInt(byte[] b, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			// Big-endian, the byte order the header lengths are read back in.
			b[offset + i] = (byte) (value >>> (24 - 8 * i));
		}
	}

	private static int readInt(byte[] b, int offset) {
		return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8 | (b[offset + 3] & 0xFF);
	}

	private static int readShort(byte[] b, int offset) {
		return (b[offset] & 0xFF) << 8 | (b[offset + 1] & 0xFF);
	}

	private static void writeCrc(ByteArrayOutputStream out, byte[] data, int length) {
		int crc = crc(data, 0, length);
		out.write(crc >> 8);
		out.write(crc & 0xFF);
	}

	/** CRC-16 with polynomial 0x1021 and start 0, as BinHex uses. */
	private static int crc(byte[] data, int offset, int length) {
		int crc = 0;
		for (int i = offset; i < offset + length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int k = 0; k < 8; k++) {
				// Shifts the top bit out, XORs in 0x1021 when that bit was set, and keeps 16 bits.
				crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
			}
		}
		return crc;
	}
}
