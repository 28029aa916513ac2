package TorteBex;

/** Static helpers for strings and byte arrays. */
public class StringUtil {
	/** Equal ignoring case; two nulls match. */
	public static boolean matches(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * Two null arrays are equal; a null and a non-null array are not.
	 */
	public static boolean bytesEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/** A copy of length bytes of a from offset. */
	public static byte[] subArray(byte[] a, int offset, int length) {
		return ByteStreams.slice(a, offset, length);
	}
}
