package TorteBex;

/**
 * The language of the driver's messages. Messages are written in English only.
 */
public class Localization {
	private static String language = "en";

	public static void setLanguage(String lang) {
		// Any value is kept as given, with no check of the name.
		language = lang;
	}
}
