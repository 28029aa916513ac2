package TorteBex;

import java.util.Hashtable;

/**
 * The context an operation runs in. Engine side: the operation's parameters, its input item,
 * the services and the rows it emits. Command side: the command's input (read case-insensitively,
 * with the defaults of the command's info) and its output attributes.
 */
public class ConnectionProps {
	protected final Hashtable<String, String> params = new Hashtable<String, String>();
	protected ColumnInfo input;
	protected ColumnInfo output = Items.create();
	protected LanguageContext service;
	protected DbConnectionHandle connection;
	/** The item last given to finish, which emitRow emits. */
	protected ColumnInfo current;
	protected final java.util.List<ColumnInfo> rows = new java.util.ArrayList<ColumnInfo>();

	public ConnectionProps(ColumnInfo input, LanguageContext service, DbConnectionHandle connection) {
		this.input = input == null ? Items.create() : input;
		this.service = service;
		this.connection = connection;
	}

	public void setParam(String name, String value) {
		if (value != null) {
			params.put(name.toLowerCase(), value);
		}
	}

	public String getParam(String name) {
		return params.get(name.toLowerCase());
	}

	public ColumnInfo getInput() {
		return input;
	}

	public Object getService(String name) {
		return "language.service".equals(name) ? service : null;
	}

	public ColumnInfo createItem() {
		return Items.create();
	}

	/**
	 * Emits the item last given to finish as a result row.
	 */
	public void emitRow() {
		if (current != null) {
			rows.add(current);
		}
	}

	public java.util.List<ColumnInfo> getRows() {
		return rows;
	}

	public String getProperty(String name) {
		return input.getValue(name);
	}

	public String get(String name) {
		return getProperty(name);
	}

	public void setProperty(String name, String value) {
		output.setValue(name, value);
	}

	public void set(String name, String value) {
		setProperty(name, value);
	}

	public ColumnInfo getColumnInfo() {
		return input;
	}

	public void log(String summary, String details) {
		if (connection != null) {
			connection.log(summary + ": " + details, 3);
		}
	}
}
