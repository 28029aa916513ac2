package TorteBex;

import java.util.Vector;

/**
 * A statement of a script: runs its body, whose statements output to the body's target, with its
 * input loaded into the _input variable.
 */
public abstract class ScriptStatement implements RowHandler {
	/**
	 * Where a body's rows go.
	 */
	public static class Target {
		private final ResultCollector collector;

		public Target(ResultCollector collector) {
			this.collector = collector;
		}

		public ResultCollector getCollector() {
			return collector;
		}
	}

	/**
	 * The statements of a body, run in order.
	 */
	public static class Body {
		public Target target;
		/**
		 * Run in list order by evaluate.
		 */
		public final Vector<ScriptStatement> statements = new Vector<ScriptStatement>();

		/**
		 * An exception from one statement stops the statements after it.
		 */
		public void evaluate(EvaluationContext ctx) throws EncodingException {
			for (ScriptStatement s : statements) {
				// false: the body's statements run without command parameters.
				s.run(ctx, false);
			}
		}
	}

	protected final String name;
	protected final String language;
	/**
	 * Each statement owns a body of its own, empty until statements are added.
	 */
	public Body body = new Body();
	/**
	 * The statement's input, which the body sees as the _input variable.
	 */
	public ScriptVariable input = new ScriptVariable();
	protected Vector rows;

	public ScriptStatement(String name, String language) throws EncodingException {
		this.name = name;
		this.language = language;
	}

	public ScriptStatement(String name) throws EncodingException {
		this(name, null);
	}

	public abstract void run(EvaluationContext ctx, boolean useCommandParameters) throws EncodingException;

	/**
	 * Statements that do not take rows ignore them; those that do override this.
	 */
	public void onRow(EvaluationContext ctx, DataRow row) throws EncodingException {
	}
}
