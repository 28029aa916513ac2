package TorteBex;

/**
 * An XML namespace of a WebDAV request: its URI and the prefix it is bound to ("xmlns" or "" for
 * the default namespace).
 */
public class DavNamespace {
	private String uri;
	private String prefix;

	/**
	 * Null URI or prefix is stored as empty text.
	 */
	public DavNamespace(String uri, String prefix) {
		this.uri = TextUtil.nullToEmpty(uri);
		this.prefix = TextUtil.nullToEmpty(prefix);
	}

	public String getUri() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}

	/** The declaring attribute, e.g. xmlns="DAV:" or xmlns:Z="urn:z". */
	@Override
	public String toString() {
		// An empty prefix and "xmlns" both declare the default namespace.
		String name = prefix.length() == 0 || prefix.equals("xmlns") ? "xmlns" : "xmlns:" + prefix;
		return name + "=\"" + uri + "\"";
	}
}
