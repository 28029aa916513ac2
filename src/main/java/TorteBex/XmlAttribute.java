package TorteBex;

/**
 * An XML attribute: prefix, name and value.
 */
public class XmlAttribute {
	private final String prefix;
	private final String name;
	/**
	 * Starts as "" rather than null; setValue stores whatever it is given, null included.
	 */
	private String value = "";

	public XmlAttribute(String prefix, String name) {
		this.prefix = prefix;
		this.name = name;
	}

	public String getPrefix() {
		return prefix;
	}

	/** The name without its prefix. */
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
