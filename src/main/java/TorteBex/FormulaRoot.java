package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a parsed formula. It keeps the text as written, which it gives back while the
 * formula stays at its cell, and knows whether the formula must be recomputed on every pass.
 */
public class FormulaRoot extends Expression {
    private Expression body;
    private String source;
    private final int sourceRow;
    private final int sourceCol;
    private final boolean volatileFlag;
    private int[] movedTo;

    FormulaRoot(SheetEngine engine, Expression body, String source, int row, int col, boolean volatileFlag) {
        this.engine = engine;
        this.body = body;
        this.source = source;
        this.sourceRow = row;
        this.sourceCol = col;
        this.volatileFlag = volatileFlag;
    }

    public boolean isVolatile() {
        return volatileFlag;
    }

    public Object evaluateAt(int row, int col, int sheetId) {
        Object v = body.evaluateAt(row, col, sheetId);
        // A single-element array result collapses to its one value, so the formula yields a
        // scalar.
        if (v instanceof ArrayValue && ((ArrayValue) v).size() == 1) {
            v = single(v);
        }
        // A null or empty result reads as the number 0, never as blank.
        return v == null || v == ErrorValue.EMPTY ? Double.valueOf(0) : v;
    }

    public String toText(int row, int col, int sheetId) {
        // The written text is returned only outside display mode and only at the original cell;
        // anywhere else the text is rebuilt from the body.
        if (source != null && !engine.displayMode && row == sourceRow && col == sourceCol) {
            return source;
        }
        return body.toText(row, col, sheetId);
    }

    public Expression relocate(int row, int col, int sheetId) {
        body = body.relocate(row, col, sheetId);
        // Relocation drops the written text, so toText rebuilds it from the relocated body from
        // now on.
        source = null;
        ChangeRecord ch = engine.getLastChange();
        // movedTo records where the cell lands after the last change on this sheet; a negative
        // result from move leaves that coordinate unchanged.
        movedTo = new int[] { row, col };
        if (ch != null && ch.sheetId == sheetId) {
            int m = ch.move(ch.affectsRows() ? row : col);
            if (m >= 0) {
                movedTo[ch.affectsRows() ? 0 : 1] = m;
            }
        }
        return this;
    }

    /** After a relocation the areas are registered for the cell's new position. */
    public void addDependent(SheetEngine.Cell cell) {
        List<int[]> areas = new ArrayList<int[]>();
        int row = movedTo == null ? cell.row : movedTo[0];
        int col = movedTo == null ? cell.column : movedTo[1];
        // movedTo serves one registration only; clearing it makes the next one use the cell's own
        // position.
        movedTo = null;
        body.collectAreas(row, col, cell.sheetId, areas);
        for (int[] a : areas) {
            engine.dependencies.register(cell, a[0], a[1], a[2], a[3], a[4]);
        }
    }

    void collectAreas(int row, int col, int sheetId, List<int[]> out) {
        body.collectAreas(row, col, sheetId, out);
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaRoot v = (FormulaRoot) super.clone();
        // super.clone is shallow, so the body is copied to keep the clone's relocate from changing
        // the original's body.
        v.body = copy(body);
        return v;
    }
}
