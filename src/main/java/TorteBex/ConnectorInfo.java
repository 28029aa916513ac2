package TorteBex;

/**
 * What describes a connector: its product, maker, version, platforms, jar and keywords.
 */
public class ConnectorInfo {
	/**
	 * Plain fields with no checks; any of them may be null until set.
	 */
	public String company;
	public String configuration;
	public String copyright;
	public String description;
	public String product;
	public String title;
	public String version;
	public String platforms;
	public String jar;
	public String keywords;
	public String url;
}
