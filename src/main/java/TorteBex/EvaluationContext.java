package TorteBex;

import java.util.Hashtable;
import java.util.Stack;

/**
 * The state a script or template runs in: its session, named variables, the scopes of the
 * statements running, the row handler that receives rows, the current header row and the line
 * being run, for errors.
 */
public class EvaluationContext {
	public static class State {
		public final Stack<Object> scopes = new Stack<Object>();
	}

	public final State state = new State();
	private final Object session;
	private final Hashtable<String, ScriptVariable> variables = new Hashtable<String, ScriptVariable>();
	private final Stack<RowHandler> savedHandlers = new Stack<RowHandler>();
	private RowHandler handler;
	private DataRow headerRow;
	private int line;

	public EvaluationContext(Object session) {
		this.session = session;
	}

	public Object getSession() {
		return session;
	}

	/**
	 * Forgets the line of the element run before.
	 */
	public void reset() {
		line = 0;
	}

	public void setLine(int line) {
		this.line = line;
	}

	/**
	 * The variable of that name, created empty on first use.
	 */
	public ScriptVariable resolve(String name) {
		ScriptVariable v = variables.get(name);
		if (v == null) {
			v = new ScriptVariable();
			variables.put(name, v);
		}
		return v;
	}

	public ScriptVariable getVariable(String name) {
		return resolve(name);
	}

	public RowHandler getHandler() {
		return handler;
	}

	/**
	 * Hands rows to a new handler until restoreHandler gives them back to the one before.
	 */
	public void setHandler(RowHandler h) {
		savedHandlers.push(handler);
		handler = h;
	}

	public void restoreHandler() {
		handler = savedHandlers.isEmpty() ? null : savedHandlers.pop();
	}

	public DataRow getHeaderRow() {
		return headerRow;
	}

	public void setHeaderRow(DataRow row) {
		headerRow = row;
	}

}
