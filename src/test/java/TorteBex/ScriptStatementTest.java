package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ScriptStatementTest {
	/** A statement that outputs a header and two rows, reading its prefix from _input. */
	static class Rows extends ScriptStatement {
		Rows() throws EncodingException {
			super("rows");
		}

		@Override
		public void run(EvaluationContext ctx, boolean p) throws EncodingException {
			DataRow header = new DataRow();
			header.setValue("name", "name");
			ctx.setHeaderRow(header);
			for (String v : new String[] { "a", "b" }) {
				DataRow row = new DataRow();
				row.setValue("name", ctx.getVariable("_input").getValue("prefix") + v);
				ctx.getHandler().onRow(ctx, row);
			}
		}
	}

	@Test
	void capturingSelectHandsHeaderAndRowsToTheCollector() throws Exception {
		ResultCollector collector = new ResultCollector();
		CapturingSelect select = new CapturingSelect("select", "rsbscript");
		select.body.target = new ScriptStatement.Target(collector);
		select.body.statements.add(new Rows());
		select.input.setValue("prefix", "x-");
		List<String> seen = new ArrayList<String>();
		EvaluationContext ctx = new EvaluationContext(null);
		ctx.setHandler((c, row) -> seen.add(row.getValue("name")));

		select.run(ctx, false);

		// The header and two rows give 3.
		assertEquals(3, collector.getRows().size());
		assertEquals("name", collector.getRows().get(0).getValue("name"));
		assertEquals("x-b", collector.getRows().get(2).getValue("name"));
		// The handler that was current before still gets every row, and is current again after.
		assertEquals(List.of("x-a", "x-b"), seen);
		assertNotSame(select, ctx.getHandler());
		// Scopes opened by the run are all closed again after it.
		assertTrue(ctx.state.scopes.isEmpty());

		// With the collector disabled, a second run adds nothing to it.
		collector.enabled = false;
		select.run(ctx, false);
		assertEquals(3, collector.getRows().size());
	}

	@Test
	void functionEvaluatorCopiesParametersIntoInput() throws Exception {
		FunctionParams params = new FunctionParams();
		// A second value is stored as id#2, a key with no value gives "", and an unknown key gives
		// "*".
		params.put("id", "1", "2");
		params.put("empty");
		EvaluationContext ctx = new EvaluationContext(null);
		ScriptVariable in = new FunctionEvaluatorImpl().evaluate(ctx, params);
		// The result is also bound as _input in the context.
		assertSame(in, ctx.resolve("_input"));
		assertEquals("1", in.getValue("id"));
		assertEquals("2", in.getValue("id#2"));
		assertEquals("", in.getValue("empty"));
		assertEquals("*", in.getValue("other"));
	}
}
