package TorteBex;

/**
 * One WebDAV property: namespace URI, local name, value (XML text as sent), the status the server
 * gave it and the PROPPATCH operation (0 none, 1 set, 2 remove).
 */
public class DavProperty {
	private String namespace;
	private String name;
	private int operation;
	private String status;
	private String value;

	/**
	 * Every text field is empty and the operation is 0 (none).
	 */
	public DavProperty() {
		this("", "", 0, "", "", "");
	}

	/**
	 * Null text becomes empty, so getters never return null.
	 */
	public DavProperty(String namespace, String name, int operation, String status, String value, String attr) {
		this.namespace = TextUtil.nullToEmpty(namespace);
		this.name = TextUtil.nullToEmpty(name);
		this.operation = operation;
		this.status = TextUtil.nullToEmpty(status);
		this.value = TextUtil.nullToEmpty(value);
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = TextUtil.nullToEmpty(namespace);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = TextUtil.nullToEmpty(name);
	}

	public int getOperation() {
		return operation;
	}

	/**
	 * The value is stored as given and is not checked against 0, 1 or 2.
	 */
	public void setOperation(int operation) {
		this.operation = operation;
	}

	public String getStatus() {
		return status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = TextUtil.nullToEmpty(value);
	}
}
