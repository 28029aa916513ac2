/*
 * Runs a script body and catches each row it produces. Each row is first passed to whatever
 * handler was installed before. When the body's target has an enabled, unsuppressed collector, a
 * copy of the row is buffered, with a copy of the header row placed first. run pushes the target
 * scope, installs this object as the handler, evaluates the body, then flushes the buffered rows
 * to the collector in one call. The finally block restores the handler and pops the scope even
 * when evaluation throws.
 */
package TorteBex;

import java.util.Vector;

public class CapturingSelect extends ScriptStatement
{
    private int visitCount = 0;
    private RowHandler delegate = null;
    
    public CapturingSelect(final String name, final String language) throws EncodingException {
        super(name, language);
    }
    
    public CapturingSelect(final String name) throws EncodingException {
        super(name);
    }
    
    @Override
    public void run(final EvaluationContext ctx, final boolean useCommandParameters) throws EncodingException {
        ctx.state.scopes.push(this.body.target);
        ctx.getVariable("_input").load(this.input);
        // A new vector on each run, so rows buffered by an earlier run are not flushed again.
        this.rows = new Vector();
        try {
            this.delegate = ctx.getHandler();
            ctx.setHandler(this);
            this.body.evaluate(ctx);
            if (this.rows != null && this.rows.size() > 0) {
                this.body.target.getCollector().flush(ctx, this.rows);
            }
        }
        finally {
            ctx.restoreHandler();
            ctx.state.scopes.pop();
        }
    }
    
    @Override
    public void onRow(final EvaluationContext ctx, final DataRow src) throws EncodingException {
        ++this.visitCount;
        if (this.delegate != null) {
            this.delegate.onRow(ctx, src);
        }
        if (this.body.target == null) {
            return;
        }
        if (this.body.target.getCollector() == null) {
            return;
        }
        final ResultCollector collector = this.body.target.getCollector();
        if (collector.isSuppressed()) {
            return;
        }
        if (!collector.enabled) {
            return;
        }
        // the header row goes in before the first captured row
        if (this.rows.size() == 0) {
            this.rows.add(DataRow.copy(ctx.getHeaderRow(), false));
        }
        this.rows.add(DataRow.copy(src, false));
    }
}
