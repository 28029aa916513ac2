package TorteBex;

/**
 * Tells the type of a machine key's licence.
 */
public class LicenseInfo {
	public static final String NONE = "NONE";

	/**
	 * No key is ever valid in this build, so every key is of type NONE.
	 */
	public static String LIC_TYPE_OF_LICENSE(String machineKey) {
		// The key argument is ignored, so even a non-empty key gives NONE.
		return NONE;
	}
}
