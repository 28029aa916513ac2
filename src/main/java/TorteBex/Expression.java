package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed worksheet formula. Relative references are kept as offsets from the formula's cell,
 * so one expression can serve several cells (shared formulas, copies): every method takes the
 * position of the cell it works for.
 */
public abstract class Expression implements Cloneable {
    /** An expression that could not be parsed. */
    public static final Expression INVALID = new Constant(ErrorValue.NAME, "#NAME?");
    /** A result meaning "not ready yet, evaluate again later". */
    public static final Object PENDING = new Object();

    protected SheetEngine engine;

    public abstract Object evaluateAt(int row, int col, int sheetId);

    /** The formula text for the cell at that position, without "=". */
    public abstract String toText(int row, int col, int sheetId);

    public void check() {
    }

    /** Follows the engine's last structural change; called with the cell's position before the change. */
    public Expression relocate(int row, int col, int sheetId) {
        return this;
    }

    /** Registers the areas the cell's formula reads. */
    public void addDependent(SheetEngine.Cell cell) {
        if (engine == null) {
            return;
        }
        List<int[]> areas = new ArrayList<int[]>();
        collectAreas(cell.row, cell.column, cell.sheetId, areas);
        for (int[] a : areas) {
            engine.dependencies.register(cell, a[0], a[1], a[2], a[3], a[4]);
        }
    }

    public void removeDependent(SheetEngine.Cell cell) {
        if (engine != null) {
            engine.dependencies.unregister(cell);
        }
    }

    /** Adds {sheet, firstRow, firstCol, lastRow, lastCol} of each area read at that position. */
    void collectAreas(int row, int col, int sheetId, List<int[]> out) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    static Expression copy(Expression e) {
        try {
            return e == null ? null : (Expression) e.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A value as a single value: a one-cell range gives its value, a larger one #VALUE!. */
    static Object single(Object v) {
        if (v instanceof ArrayValue) {
            ArrayValue a = (ArrayValue) v;
            if (a.size() != 1) {
                return ErrorValue.VALUE;
            }
            Object[] vals = a.getValues(false);
            return vals.length > 0 ? vals[0] : null;
        }
        return v;
    }

    /** A literal value. */
    static class Constant extends Expression {
        final Object value;
        final String text;

        Constant(Object value, String text) {
            this.value = value;
            this.text = text;
        }

        public Object evaluateAt(int row, int col, int sheetId) {
            return value;
        }

        public String toText(int row, int col, int sheetId) {
            return text;
        }
    }

    /** A cell reference, or an area when last is set (kind 1 whole columns, 2 whole rows). */
    static class Reference extends Expression {
        String sheetName;
        int row, col, lastRow, lastCol;
        boolean rowAbs, colAbs, lastRowAbs, lastColAbs;
        boolean area;
        int kind;
        boolean deleted;

        Reference(SheetEngine engine) {
            this.engine = engine;
        }

        int sheet(int sheetId) {
            return sheetName == null ? sheetId : engine.sheetContext.getSheetIndex(sheetName);
        }

        /** {sheet, firstRow, firstCol, lastRow, lastCol} at that position. */
        int[] resolve(int r, int c, int sheetId) {
            int r1 = kind == 1 ? 0 : rowAbs ? row : r + row;
            int c1 = kind == 2 ? 0 : colAbs ? col : c + col;
            int r2 = r1;
            int c2 = c1;
            if (area) {
                r2 = kind == 1 ? Anchor.MAX_ROW : lastRowAbs ? lastRow : r + lastRow;
                c2 = kind == 2 ? Anchor.MAX_COLUMN : lastColAbs ? lastCol : c + lastCol;
            }
            return new int[] { sheet(sheetId), Math.min(r1, r2), Math.min(c1, c2), Math.max(r1, r2), Math.max(c1, c2) };
        }

        public Object evaluateAt(int r, int c, int sheetId) {
            return evaluate(r, c, sheetId, false);
        }

        Object evaluate(int r, int c, int sheetId, boolean asRange) {
            int[] a = resolve(r, c, sheetId);
            if (deleted || a[0] < 0 || a[1] < 0 || a[2] < 0 || a[3] > Anchor.MAX_ROW || a[4] > Anchor.MAX_COLUMN) {
                return ErrorValue.REF_ERROR;
            }
            if (area || asRange) {
                return new CellRange(new RangeArea(a[0], a[3] - a[1] + 1, a[1], a[4] - a[2] + 1, a[2]), engine);
            }
            return CellRange.valueAt(engine, a[0], a[1], a[2]);
        }

        void collectAreas(int r, int c, int sheetId, List<int[]> out) {
            int[] a = resolve(r, c, sheetId);
            if (!deleted && a[0] >= 0) {
                out.add(a);
            }
        }

        private static String cell(int index, boolean abs, boolean isRow) {
            return (abs ? "$" : "") + (isRow ? String.valueOf(index + 1) : ExcelFormatUtils.indexToColumnLetters(index));
        }

        public String toText(int r, int c, int sheetId) {
            String prefix = sheetName == null ? "" : quoteSheet(sheetName) + "!";
            if (deleted) {
                return prefix + "#REF!";
            }
            int r1 = rowAbs ? row : r + row;
            int c1 = colAbs ? col : c + col;
            int r2 = lastRowAbs ? lastRow : r + lastRow;
            int c2 = lastColAbs ? lastCol : c + lastCol;
            if (kind == 1) {
                return prefix + cell(c1, colAbs, false) + ":" + cell(c2, lastColAbs, false);
            }
            if (kind == 2) {
                return prefix + cell(r1, rowAbs, true) + ":" + cell(r2, lastRowAbs, true);
            }
            String first = cell(c1, colAbs, false) + cell(r1, rowAbs, true);
            return prefix + (area ? first + ":" + cell(c2, lastColAbs, false) + cell(r2, lastRowAbs, true) : first);
        }

        static String quoteSheet(String name) {
            if (name.matches("[A-Za-z_][A-Za-z0-9_.]*") && !name.matches("[A-Za-z]{1,3}[0-9]+")) {
                return name;
            }
            return "'" + name.replace("'", "''") + "'";
        }

        public Expression relocate(int r, int c, int sheetId) {
            ChangeRecord ch = engine.getLastChange();
            if (ch == null || deleted) {
                return this;
            }
            boolean rows = ch.affectsRows();
            int nr = r;
            int nc = c;
            if (ch.sheetId == sheetId) {
                int moved = ch.move(rows ? r : c);
                if (moved >= 0) {
                    if (rows) {
                        nr = moved;
                    } else {
                        nc = moved;
                    }
                }
            }
            boolean same = sheet(sheetId) == ch.sheetId;
            if (rows && kind != 1) {
                int r1 = rowAbs ? row : r + row;
                int r2 = area ? (lastRowAbs ? lastRow : r + lastRow) : r1;
                int[] m = same ? moveBand(ch, r1, r2) : new int[] { r1, r2 };
                if (m == null) {
                    deleted = true;
                    return this;
                }
                row = rowAbs ? m[0] : m[0] - nr;
                lastRow = lastRowAbs ? m[1] : m[1] - nr;
                col = colAbs ? col : col + c - nc;
                lastCol = lastColAbs ? lastCol : lastCol + c - nc;
            } else if (!rows && kind != 2) {
                int c1 = colAbs ? col : c + col;
                int c2 = area ? (lastColAbs ? lastCol : c + lastCol) : c1;
                int[] m = same ? moveBand(ch, c1, c2) : new int[] { c1, c2 };
                if (m == null) {
                    deleted = true;
                    return this;
                }
                col = colAbs ? m[0] : m[0] - nc;
                lastCol = lastColAbs ? m[1] : m[1] - nc;
                row = rowAbs ? row : row + r - nr;
                lastRow = lastRowAbs ? lastRow : lastRow + r - nr;
            } else {
                row = rowAbs ? row : row + r - nr;
                lastRow = lastRowAbs ? lastRow : lastRow + r - nr;
                col = colAbs ? col : col + c - nc;
                lastCol = lastColAbs ? lastCol : lastCol + c - nc;
            }
            return this;
        }

        /** The band first..last after the change: it grows by an insertion inside, shrinks by a deletion; null when all deleted. */
        private static int[] moveBand(ChangeRecord ch, int first, int last) {
            if (ch.type == 2 || ch.type == 3) {
                return new int[] { ch.move(first), last >= ch.start ? last + ch.count : last };
            }
            int end = ch.start + ch.count - 1;
            if (first >= ch.start && last <= end) {
                return null;
            }
            int f = first < ch.start ? first : first > end ? first - ch.count : ch.start;
            int l = last < ch.start ? last : last > end ? last - ch.count : ch.start - 1;
            return new int[] { f, l };
        }
    }

    /** A name that is not a function: a defined name, looked up when evaluated. */
    static class Name extends Expression {
        final String name;

        Name(SheetEngine engine, String name) {
            this.engine = engine;
            this.name = name;
        }

        public Object evaluateAt(int row, int col, int sheetId) {
            Expression e = engine.getNamedRange(name);
            return e == null ? ErrorValue.NAME : e.evaluateAt(row, col, sheetId);
        }

        public String toText(int row, int col, int sheetId) {
            return name;
        }

        void collectAreas(int row, int col, int sheetId, List<int[]> out) {
            Expression e = engine.getNamedRange(name);
            if (e != null) {
                e.collectAreas(row, col, sheetId, out);
            }
        }
    }

    /** A function call; an unknown function (f null) gives #NAME? and keeps its text. */
    static class Call extends Expression {
        final BaseFunction function;
        final String name;
        Expression[] args;

        Call(SheetEngine engine, BaseFunction function, String name, Expression[] args) {
            this.engine = engine;
            this.function = function;
            this.name = name;
            this.args = args;
        }

        boolean arityOk() {
            int n = args.length;
            int min = Math.min(function.getMinArgs(), function.getMaxArgs());
            int max = Math.max(function.getMinArgs(), function.getMaxArgs());
            return function.acceptsArgCount(n) || n >= min && n <= max;
        }

        public Object evaluateAt(int row, int col, int sheetId) {
            if (function == null) {
                return ErrorValue.NAME;
            }
            try {
                if (!arityOk()) {
                    throw new FormulaException(ErrorCodes.CALCULATION, "Wrong number of arguments for " + name + ".");
                }
                boolean ranges = function instanceof SumFunction || function instanceof SumIfFunction;
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Reference) {
                        values[i] = ((Reference) args[i]).evaluate(row, col, sheetId, ranges);
                    } else {
                        values[i] = args[i].evaluateAt(row, col, sheetId);
                    }
                    if (values[i] == PENDING) {
                        return PENDING;
                    }
                    if (!ranges) {
                        values[i] = single(values[i]);
                    }
                }
                if (function.isContextSensitive()) {
                    return function.evaluateInContext(values, row, col);
                }
                return function.evaluate(values, engine.date1904);
            } catch (FormulaException e) {
                engine.setError(e);
                return ErrorValue.BLANK;
            } catch (RuntimeException e) {
                engine.setError(new FormulaException(ErrorCodes.CALCULATION, name + ": " + e));
                return ErrorValue.BLANK;
            }
        }

        public String toText(int row, int col, int sheetId) {
            if (function instanceof OperatorFunction && args.length == 1) {
                return function.getName() + args[0].toText(row, col, sheetId);
            }
            String sep = engine.displayMode ? engine.listSeparator : ",";
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? sep : "").append(args[i].toText(row, col, sheetId));
            }
            return sb.append(')').toString();
        }

        public Expression relocate(int row, int col, int sheetId) {
            for (int i = 0; i < args.length; i++) {
                args[i] = args[i].relocate(row, col, sheetId);
            }
            return this;
        }

        void collectAreas(int row, int col, int sheetId, List<int[]> out) {
            for (Expression a : args) {
                a.collectAreas(row, col, sheetId, out);
            }
        }

        public Object clone() throws CloneNotSupportedException {
            Call c = (Call) super.clone();
            c.args = new Expression[args.length];
            for (int i = 0; i < args.length; i++) {
                c.args[i] = copy(args[i]);
            }
            return c;
        }
    }

    /** An operator: binary (+ - * / ^ & = <> < > <= >=), postfix %, prefix +, or parentheses ("()"). */
    static class Operator extends Expression {
        final String op;
        Expression left;
        Expression right;

        Operator(SheetEngine engine, String op, Expression left, Expression right) {
            this.engine = engine;
            this.op = op;
            this.left = left;
            this.right = right;
        }

        public Object evaluateAt(int row, int col, int sheetId) {
            Object a = left.evaluateAt(row, col, sheetId);
            if (op.equals("()")) {
                return a;
            }
            a = single(a);
            if (a == PENDING) {
                return a;
            }
            if (right == null) {
                if (a instanceof ErrorValue && a != ErrorValue.EMPTY) {
                    return a;
                }
                double[] d = new double[1];
                if (!ValueConverter.toDouble(a, d, engine.date1904)) {
                    return ErrorValue.VALUE;
                }
                return ValueConverter.toNumberValue(op.equals("%") ? d[0] / 100 : d[0]);
            }
            Object b = single(right.evaluateAt(row, col, sheetId));
            if (b == PENDING) {
                return b;
            }
            if (a == ErrorValue.EMPTY) {
                a = null;
            }
            if (b == ErrorValue.EMPTY) {
                b = null;
            }
            if (a instanceof ErrorValue) {
                return a;
            }
            if (b instanceof ErrorValue) {
                return b;
            }
            if (op.equals("&")) {
                return ValueConverter.toText(a) + ValueConverter.toText(b);
            }
            if ("+-*/^".contains(op)) {
                double[] x = new double[1];
                double[] y = new double[1];
                if (!ValueConverter.toDouble(a, x, engine.date1904) || !ValueConverter.toDouble(b, y, engine.date1904)) {
                    return ErrorValue.VALUE;
                }
                switch (op) {
                    case "+": return ValueConverter.toNumberValue(x[0] + y[0]);
                    case "-": return ValueConverter.toNumberValue(x[0] - y[0]);
                    case "*": return ValueConverter.toNumberValue(x[0] * y[0]);
                    case "/": return y[0] == 0 ? ErrorValue.DIV0 : ValueConverter.toNumberValue(x[0] / y[0]);
                    default: return ValueConverter.toNumberValue(Math.pow(x[0], y[0]));
                }
            }
            int cmp = compare(a, b);
            switch (op) {
                case "=": return Boolean.valueOf(cmp == 0);
                case "<>": return Boolean.valueOf(cmp != 0);
                case "<": return Boolean.valueOf(cmp < 0);
                case ">": return Boolean.valueOf(cmp > 0);
                case "<=": return Boolean.valueOf(cmp <= 0);
                default: return Boolean.valueOf(cmp >= 0);
            }
        }

        /** Excel's order: numbers before text before booleans; text without case; empty as the other side's blank. */
        private int compare(Object a, Object b) {
            if (a == null) {
                a = b instanceof String ? "" : b instanceof Boolean ? Boolean.FALSE : Double.valueOf(0);
            }
            if (b == null) {
                b = a instanceof String ? "" : a instanceof Boolean ? Boolean.FALSE : Double.valueOf(0);
            }
            int ra = rank(a);
            int rb = rank(b);
            if (ra != rb) {
                return ra - rb;
            }
            if (ra == 1) {
                return Integer.signum(((String) a).compareToIgnoreCase((String) b));
            }
            if (ra == 2) {
                return ((Boolean) a).compareTo((Boolean) b);
            }
            double[] x = new double[1];
            double[] y = new double[1];
            ValueConverter.toDouble(a, x, engine.date1904);
            ValueConverter.toDouble(b, y, engine.date1904);
            return Double.compare(x[0], y[0]);
        }

        private static int rank(Object v) {
            return v instanceof String ? 1 : v instanceof Boolean ? 2 : 0;
        }

        public String toText(int row, int col, int sheetId) {
            String a = left.toText(row, col, sheetId);
            if (op.equals("()")) {
                return "(" + a + ")";
            }
            if (right == null) {
                return op.equals("%") ? a + "%" : op + a;
            }
            return a + op + right.toText(row, col, sheetId);
        }

        public Expression relocate(int row, int col, int sheetId) {
            left = left.relocate(row, col, sheetId);
            if (right != null) {
                right = right.relocate(row, col, sheetId);
            }
            return this;
        }

        void collectAreas(int row, int col, int sheetId, List<int[]> out) {
            left.collectAreas(row, col, sheetId, out);
            if (right != null) {
                right.collectAreas(row, col, sheetId, out);
            }
        }

        public Object clone() throws CloneNotSupportedException {
            Operator o = (Operator) super.clone();
            o.left = copy(left);
            o.right = copy(right);
            return o;
        }
    }
}
