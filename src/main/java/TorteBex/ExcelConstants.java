package TorteBex;

/**
 * Vendor, product and version identifiers.
 *
 */
public class ExcelConstants
{
	public static final String EXCEL_TAG = "Excel";
	/**
	 * These are fixed identifiers; nothing shown reads them.
	 */
	public static final String VERSION_TAG = "5816";
	public static final String VENDOR_TAG = "Examplesoft";
}
