package TorteBex;

import java.util.Vector;

/**
 * Collects the rows a script target outputs: each flush adds a block of rows, the header row
 * first.
 */
public class ResultCollector {
	public boolean enabled = true;
	private boolean suppressed;
	private final Vector<DataRow> rows = new Vector<DataRow>();

	public void flush(EvaluationContext ctx, Vector block) {
		// Appends after earlier blocks, so rows stay in the order they were flushed.
		rows.addAll(block);
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public Vector<DataRow> getRows() {
		// The live list itself, not a copy.
		return rows;
	}
}
