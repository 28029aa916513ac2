package TorteBex;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;

/**
 * Licence keys of this machine. No licence is installed by this build: activation always refuses,
 * so there is no machine key and every runtime key check refuses.
 */
public class LicenseKeys {
	/**
	 * This machine's node id: a digest of its host name and platform, grouped in fours.
	 */
	public static String LIC_GETNODEID() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// When the host name cannot be found, the HOSTNAME variable is used, then "localhost".
			host = System.getenv().getOrDefault("HOSTNAME", "localhost");
		}
		String source = host + "|" + System.getProperty("os.name") + "|" + System.getProperty("os.arch");
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder id = new StringBuilder();
			// Only the first 8 digest bytes are used, two per group, giving XXXX-XXXX-XXXX-XXXX in
			// hex.
			for (int i = 0; i < 8; i++) {
				if (i > 0 && i % 2 == 0) {
					id.append('-');
				}
				id.append(String.format("%02X", digest[i] & 0xFF));
			}
			return id.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The licence key installed on this machine for the product, or an empty string when none is.
	 */
	public static String GetMachineKey() {
		return "";
	}

	/**
	 * The runtime key of this machine's licence; status[0] tells whether one was found (1) or not (0).
	 */
	public static String checkMachineKey(int productId, Class<?> caller, int[] status) {
		String key = GetMachineKey();
		// GetMachineKey returns an empty string, so status[0] is always 0 here.
		status[0] = key.isEmpty() ? 0 : 1;
		return key;
	}

	/**
	 * Checks the runtime key, or else the machine licence, and refuses by throwing when neither is
	 * valid; status[0] is set above 0 only when the runtime key licenses the caller.
	 */
	public static void checkRuntimeKey(int productId, Class<?> caller, String rtk, int[] status) throws SQLException {
		// Cleared first, so status[0] stays 0 whichever way the method throws.
		status[0] = 0;
		if (rtk != null && rtk.trim().length() > 0) {
			// Any non-blank runtime key is refused at once; the machine licence is checked only
			// when there is none.
			throw new SQLException("The runtime key (RTK) is not valid for this product.");
		}
		// LIC_TYPE_OF_LICENSE always gives NONE, so this always throws and the method never
		// returns normally.
		if (LicenseInfo.LIC_TYPE_OF_LICENSE(GetMachineKey()).equals(LicenseInfo.NONE)) {
			throw new SQLException("No valid license is installed on this machine (node id "
					+ LIC_GETNODEID() + "). Run the driver jar with -install to activate one.");
		}
	}
}
