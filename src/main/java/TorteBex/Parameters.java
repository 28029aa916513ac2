package TorteBex;

/**
 * The context a command runs in: its input, read case-insensitively, and the rows it outputs,
 * each handed to the callback as it is pushed or sent.
 */
public class Parameters extends OperationContext {
	private final OperationCallback callback;
	private final OperationContext engine;
	private final ItemAccessor inputs;
	private final ItemAccessor writer = new ItemAccessor(Items.create());

	/**
	 * The service and connection come from the engine. Its current row is set on every row handed
	 * to the callback.
	 */
	public Parameters(ValueItem input, OperationContext engine, OperationCallback callback) {
		super(input, engine.service, engine.connection);
		this.engine = engine;
		this.callback = callback;
		this.inputs = new ItemAccessor(input);
	}

	public String getInput(String name) {
		return getProperty(name);
	}

	public String getValue(String name) {
		return getProperty(name);
	}

	public ItemAccessor getInputs() {
		return inputs;
	}

	public ItemAccessor getOutput() {
		return writer;
	}

	public void setOutput(String name, String value) {
		output.setValue(name, value);
	}

	/**
	 * Sets the index-th value of an output attribute.
	 */
	public void addOutput(String name, String value, int index) {
		// Index 0 sets the attribute itself. Any later index sets the attribute named with a
		// trailing #.
		if (index == 0) {
			output.setValue(name, value);
		} else {
			output.setValue(name + "#", value);
		}
	}

	/**
	 * Hands the current output item to the callback and starts a new one.
	 */
	public void pushRow() {
		// A new item is started so that later output does not change the row already handed on.
		finish(output);
		output = Items.create();
	}

	/**
	 * Hands on what was accumulated: the rows added to the output writer, else the output item.
	 */
	public void send() {
		// When rows were added through the output writer, they alone are sent and the output item
		// is left as it is.
		if (writer.isEnabled()) {
			for (ValueItem row : writer.takeRows()) {
				finish(row);
			}
		} else {
			pushRow();
		}
	}

	/**
	 * The output of a write command, handed on once it has run.
	 */
	void finishOutput() {
		// Unlike pushRow, no new output item is started.
		finish(output);
	}

	private void finish(ValueItem row) {
		// Set before the callback runs, so the callback sees this row as the engine's current one.
		engine.current = row;
		callback.finish(row);
	}
}
