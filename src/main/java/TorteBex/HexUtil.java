package TorteBex;

/** Hex text of bytes. */
class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking after the shift drops the sign extension of negative bytes: 0xAB gives "AB".
			sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
		}
		return sb.toString();
	}
}
