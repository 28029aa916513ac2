package TorteBex;

import java.util.Hashtable;

/**
 * The context an operation runs in. Engine side: the operation's parameters, its input item,
 * the services and the rows it emits. Command side: the command's input (read case-insensitively,
 * with the defaults of the command's info) and its output attributes.
 */
public class OperationContext implements CommandRunner {
	protected final Hashtable<String, String> params = new Hashtable<String, String>();
	protected ValueItem input;
	protected ValueItem output = Items.create();
	protected LanguageContext service;
	protected DbConnectionHandle connection;
	/** The item last given to finish, which emitRow emits. */
	protected ValueItem current;
	protected final java.util.List<ValueItem> rows = new java.util.ArrayList<ValueItem>();

	public OperationContext(ValueItem input, LanguageContext service, DbConnectionHandle connection) {
		// A null input becomes an empty item, so getProperty never meets null.
		this.input = input == null ? Items.create() : input;
		this.service = service;
		this.connection = connection;
	}

	public void setParam(String name, String value) {
		// Null values are dropped because Hashtable rejects them. Names are lower-cased so
		// getParam ignores case.
		if (value != null) {
			params.put(name.toLowerCase(), value);
		}
	}

	public String getParam(String name) {
		return params.get(name.toLowerCase());
	}

	public ValueItem getInput() {
		return input;
	}

	public Object getService(String name) {
		// Only "language.service" is known. Any other name gives null.
		return "language.service".equals(name) ? service : null;
	}

	public ValueItem createItem() {
		return Items.create();
	}

	/**
	 * Emits the item last given to finish as a result row.
	 */
	public void emitRow() {
		// Nothing is emitted before the first finish. Calling again adds the same item again.
		if (current != null) {
			rows.add(current);
		}
	}

	public java.util.List<ValueItem> getRows() {
		return rows;
	}

	public String getProperty(String name) {
		// Reads come from the input item and writes go to the output item, so a set value is not
		// read back by get.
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

	public ValueItem getInputItem() {
		return input;
	}

	/**
	 * Runs a command on an input item: the defaults its info names are applied, then each row it
	 * outputs (for a write command, its one output item) goes to the callback.
	 */
	public void runCommand(Object handler, ValueItem input, OperationCallback callback) {
		Parameters parameters = new Parameters(input, this, callback);
		if (handler instanceof ExcelAction) {
			// Defaults are written into the caller's input item before the handler runs, so the
			// handler sees them.
			applyDefaults(((ExcelAction) handler).describe(), input);
			((ExcelAction) handler).query(parameters);
		} else if (handler instanceof CommandHandler) {
			applyDefaults(((CommandHandler) handler).getDescriptionXml(), input);
			((CommandHandler) handler).describeSheet(parameters);
		} else if (handler instanceof ExcelOperation) {
			applyDefaults(((ExcelOperation) handler).getInfo(), input);
			((ExcelOperation) handler).append(parameters);
			// Only operation and connector handlers get finishOutput after they run.
			parameters.finishOutput();
		} else {
			// Any other handler is cast to ConnectorAction and throws ClassCastException if it
			// isn't one.
			applyDefaults(((ConnectorAction) handler).getInfo(), input);
			((ConnectorAction) handler).execute(parameters);
			parameters.finishOutput();
		}
	}

	private static final java.util.regex.Pattern INPUT_DEFAULT = java.util.regex.Pattern
			.compile("<input\\s+name=([^\\s/>]+)[^>]*?\\sdefault='([^']*)'");

	/**
	 * Sets each input the info gives a default for (default='...') and the input lacks.
	 */
	private static void applyDefaults(String info, ValueItem input) {
		java.util.regex.Matcher m = INPUT_DEFAULT.matcher(info);
		while (m.find()) {
			String name = m.group(1);
			// Names ending in "#" are skipped, and values already present are never overwritten.
			if (!name.endsWith("#") && input.getValue(name) == null) {
				input.setValue(name, m.group(2));
			}
		}
	}

	/**
	 * The GetColumns rows of the table named by the input's query:table.
	 */
	public ValueItem[] runQuery(ColumnListCommand query, ValueItem input) {
		// A separate context keeps the GetColumns rows out of this context's rows.
		OperationContext columns = new OperationContext(Items.create(), service, connection);
		columns.setParam("operation", "GetColumns");
		columns.setParam("TableName", input.getValue("query:table"));
		new ExcelOperationExecutor().execute(columns);
		return columns.rows.toArray(new ValueItem[0]);
	}

	public void log(String summary, String details) {
		if (connection != null) {
			// Logged at level 3.
			connection.log(summary + ": " + details, 3);
		}
	}
}
