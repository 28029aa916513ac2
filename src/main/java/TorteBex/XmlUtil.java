package TorteBex;

/**
 * XML text helpers.
 */
public class XmlUtil {
	/**
	 * The text with &amp; &lt; &gt; &quot; and &apos; written as entities, for attribute values.
	 */
	public static String escape(String s) {
		// null gives "" instead of an exception.
		return s == null ? "" : ExcelFormatUtils.escapeXml(s);
	}
}
