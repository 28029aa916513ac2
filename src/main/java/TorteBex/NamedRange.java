package TorteBex;

import java.util.List;

/**
 * A defined name of the workbook and the formula it stands for.
 */
public class NamedRange extends Expression {
    private final String name;
    private Expression expression;

    public NamedRange(String name, Expression expression, SheetEngine engine) {
        this.name = name;
        this.expression = expression;
        // engine is inherited from Expression.
        this.engine = engine;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    public Object evaluateAt(int row, int col, int sheetId) {
        // The formula is evaluated at the caller's cell, so its relative references resolve from
        // the cell that uses the name.
        return expression.evaluateAt(row, col, sheetId);
    }

    /** A named range is written as its name. */
    public String toText(int row, int col, int sheetId) {
        return name;
    }

    void collectAreas(int row, int col, int sheetId, List<int[]> out) {
        // The areas are those of the formula the name stands for.
        expression.collectAreas(row, col, sheetId, out);
    }
}
