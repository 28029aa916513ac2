package TorteBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses worksheet formulas in the A1 notation of the file format (no leading "="): numbers, text,
 * booleans, errors, array constants, cell and area references (with sheet names and $), whole
 * rows and columns, defined names, function calls and the operators by Excel's precedence.
 * Text that does not parse gives Expression.INVALID; an unknown function is kept and gives #NAME?.
 */
public class FormulaParser {
    /**
     * Up to three column letters, then row digits, each optionally anchored with $: $A$1, ab12.
     */
    private static final Pattern CELL = Pattern.compile("(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]+)");
    private static final Pattern COLUMN = Pattern.compile("(\\$?)([A-Za-z]{1,3})");
    private static final Pattern ROW = Pattern.compile("(\\$?)([0-9]+)");
    /**
     * At a '#', these are matched in this order, ignoring case.
     */
    private static final String[] ERRORS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };

    private final SheetEngine engine;
    private final Map<String, BaseFunction> functions = new HashMap<String, BaseFunction>();
    private String text;
    private int pos;
    private int row;
    private int col;
    private boolean volatileFound;

    private static class SyntaxError extends RuntimeException {
        SyntaxError(String message) {
            super(message);
        }
    }

    public FormulaParser(SheetEngine engine) {
        this.engine = engine;
        BaseFunction[] list = { new CharFunction(), new DateFunction(), new DateValueFunction(), new DayFunction(),
            new ExactFunction(), new IsLogicalFunction(), new LeftFunction(), new ProperCaseFunction(), new SumFunction(),
            new SumIfFunction(), new TanhFunction(), new TextFunction() };
        // Keyed by the upper-case name so lookups ignore case; a later entry with the same name
        // replaces an earlier one.
        for (BaseFunction f : list) {
            functions.put(f.getName().toUpperCase(), f);
        }
    }

    /** SheetListener has no callbacks, so there is nothing to keep. */
    public void setListener(SheetListener listener) {
    }

    /**
     * The parse state lives in instance fields that are reset on every call, so one instance must
     * not parse two formulas at once.
     */
    public Expression parse(int row, int col, String formula) {
        if (formula == null) {
            return Expression.INVALID;
        }
        // A leading "=" is optional and is not kept in the stored source.
        String source = formula.startsWith("=") ? formula.substring(1) : formula;
        this.text = source;
        this.pos = 0;
        this.row = row;
        this.col = col;
        this.volatileFound = false;
        try {
            Expression e = comparison();
            skipSpaces();
            // Any text left over after a complete expression makes the whole formula invalid.
            if (pos < text.length()) {
                throw new SyntaxError("Unexpected " + text.charAt(pos));
            }
            return new FormulaRoot(engine, e, source, row, col, volatileFound);
        } catch (SyntaxError | NumberFormatException e) {
            return Expression.INVALID;
        }
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Spaces are skipped first, so whitespace may appear before any token.
     */
    private boolean take(String s) {
        skipSpaces();
        if (text.startsWith(s, pos)) {
            pos += s.length();
            return true;
        }
        return false;
    }

    private Expression op(String op, Expression a, Expression b) {
        return new Expression.Operator(engine, op, a, b);
    }

    /**
     * Lowest precedence first: comparison, &, + -, * /, ^, %, then unary. So 1+2*3 parses as
     * 1+(2*3).
     */
    private Expression comparison() {
        Expression e = concat();
        while (true) {
            // Two-character operators are tried before their one-character prefixes; otherwise
            // "<=" would read as "<" followed by "=".
            String op = take("<>") ? "<>" : take("<=") ? "<=" : take(">=") ? ">=" : take("=") ? "=" : take("<") ? "<" : take(">") ? ">" : null;
            if (op == null) {
                return e;
            }
            e = op(op, e, concat());
        }
    }

    private Expression concat() {
        Expression e = additive();
        while (take("&")) {
            e = op("&", e, additive());
        }
        return e;
    }

    private Expression additive() {
        Expression e = multiplicative();
        while (true) {
            String op = take("+") ? "+" : take("-") ? "-" : null;
            if (op == null) {
                return e;
            }
            e = op(op, e, multiplicative());
        }
    }

    private Expression multiplicative() {
        Expression e = power();
        while (true) {
            String op = take("*") ? "*" : take("/") ? "/" : null;
            if (op == null) {
                return e;
            }
            e = op(op, e, power());
        }
    }

    private Expression power() {
        Expression e = percent();
        // Left-associative, so 2^3^2 parses as (2^3)^2.
        while (take("^")) {
            e = op("^", e, percent());
        }
        return e;
    }

    private Expression percent() {
        Expression e = unary();
        while (take("%")) {
            // Postfix % has no right operand, so 50% becomes an operator whose second operand is
            // null.
            e = op("%", e, null);
        }
        return e;
    }

    /**
     * Unary signs bind tighter than ^ and %, so -2^2 parses as (-2)^2.
     */
    private Expression unary() {
        if (take("-")) {
            // Minus becomes a NegateFunction call; unary plus becomes an operator with a single
            // operand.
            return new Expression.Call(engine, new NegateFunction(), "-", new Expression[] { unary() });
        }
        if (take("+")) {
            return op("+", unary(), null);
        }
        return primary();
    }

    private Expression primary() {
        skipSpaces();
        if (pos >= text.length()) {
            throw new SyntaxError("Missing operand");
        }
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            Expression e = comparison();
            if (!take(")")) {
                throw new SyntaxError("Missing )");
            }
            // Parentheses stay in the tree as a "()" node rather than being dropped.
            return op("()", e, null);
        }
        if (c == '"') {
            String s = quoted('"');
            // The value is the unquoted text; the constant's text re-quotes it with inner quotes
            // doubled.
            return new Expression.Constant(s, "\"" + s.replace("\"", "\"\"") + "\"");
        }
        if (c == '{') {
            return array();
        }
        if (c == '#') {
            for (String err : ERRORS) {
                if (text.regionMatches(true, pos, err, 0, err.length())) {
                    pos += err.length();
                    return new Expression.Constant(ErrorValue.fromText(err), err);
                }
            }
            throw new SyntaxError("Unknown error");
        }
        if (c == '\'') {
            String sheet = quoted('\'');
            // A quoted sheet name must be followed by ! and a reference, as in 'My Sheet'!A1.
            if (!take("!")) {
                throw new SyntaxError("Missing !");
            }
            return reference(sheet, word());
        }
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            Matcher m = ROW.matcher(text).region(pos, text.length());
            // Digits followed directly by ':' start a row range such as 1:3, not a number.
            if (m.lookingAt() && m.end() < text.length() && text.charAt(m.end()) == ':') {
                return reference(null, word());
            }
            // Digits and dots are gathered loosely; a malformed form such as 1..2 fails in
            // Double.parseDouble.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            if (pos < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e')) {
                pos++;
                if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                    pos++;
                }
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            }
            String num = text.substring(start, pos);
            return new Expression.Constant(Double.valueOf(Double.parseDouble(num)), num);
        }
        if (Character.isLetter(c) || c == '_' || c == '$' || c == '\\') {
            int start = pos;
            String w = word();
            // A word followed directly by ! is a sheet name, as in Sheet1!B2.
            if (pos < text.length() && text.charAt(pos) == '!') {
                pos++;
                return reference(w, word());
            }
            skipSpaces();
            // A word containing $ is never treated as a function name.
            if (pos < text.length() && text.charAt(pos) == '(' && !w.contains("$")) {
                return call(w);
            }
            if (w.equalsIgnoreCase("TRUE") || w.equalsIgnoreCase("FALSE")) {
                return new Expression.Constant(Boolean.valueOf(w.equalsIgnoreCase("TRUE")), w.toUpperCase());
            }
            // Rewinds so the word is read again as a reference. Cell-like words and ranges such as
            // A1:B2 go there; other words become defined names.
            if (CELL.matcher(w).matches() || w.indexOf(':') > 0) {
                pos = start;
                return reference(null, word());
            }
            return new Expression.Name(engine, w);
        }
        throw new SyntaxError("Unexpected " + c);
    }

    /** Letters, digits, _ . $ and \ of a name, reference or function; a range "A1:B2" as one word. */
    private String word() {
        skipSpaces();
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '\\') {
                pos++;
            } else if (c == ':' && pos > start && pos + 1 < text.length()
                && (Character.isLetterOrDigit(text.charAt(pos + 1)) || text.charAt(pos + 1) == '$')) {
                pos++;
            } else {
                break;
            }
        }
        if (pos == start) {
            throw new SyntaxError("Missing name");
        }
        return text.substring(start, pos);
    }

    /** The text between the quote q at pos and its closing quote; a doubled quote stands for one. */
    private String quoted(char q) {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            if (pos >= text.length()) {
                throw new SyntaxError("Missing " + q);
            }
            char c = text.charAt(pos++);
            if (c == q) {
                // A doubled quote inside stands for one, so "a""b" gives a"b.
                if (pos < text.length() && text.charAt(pos) == q) {
                    sb.append(q);
                    pos++;
                } else {
                    return sb.toString();
                }
            } else {
                sb.append(c);
            }
        }
    }

    private Expression array() {
        int start = pos;
        pos++;
        List<Object> values = new ArrayList<Object>();
        // Rows are split by ';' and items by ',' or the engine's list separator. {1,2;3,4} gives 2
        // rows and 2 columns.
        int rows = 1;
        int cols = 0;
        int inRow = 0;
        while (true) {
            skipSpaces();
            // A leading minus is applied here, so an item such as {-1} is accepted.
            boolean neg = take("-");
            Object v = ((Expression.Constant) primary()).value;
            if (neg) {
                v = Double.valueOf(-((Double) v).doubleValue());
            }
            values.add(v);
            inRow++;
            if (take(";")) {
                cols = inRow;
                inRow = 0;
                rows++;
            } else if (!take(",") && !take(engine.listSeparator)) {
                if (!take("}")) {
                    throw new SyntaxError("Missing }");
                }
                break;
            }
        }
        cols = Math.max(cols, inRow);
        return new Expression.Constant(new RangeValue(rows, cols, values.toArray()), text.substring(start, pos));
    }

    private Expression call(String name) {
        take("(");
        List<Expression> args = new ArrayList<Expression>();
        // In display mode, arguments are separated by the engine's list separator; otherwise by
        // ','.
        String sep = engine.displayMode ? engine.listSeparator : ",";
        if (!take(")")) {
            while (true) {
                skipSpaces();
                // An empty argument, as in F(1,,2) or F(1,), becomes a null constant with empty
                // text.
                if (text.startsWith(sep, pos) || text.startsWith(")", pos)) {
                    args.add(new Expression.Constant(null, ""));
                } else {
                    args.add(comparison());
                }
                if (take(sep)) {
                    continue;
                }
                if (!take(")")) {
                    throw new SyntaxError("Missing )");
                }
                break;
            }
        }
        BaseFunction f = functions.get(name.toUpperCase());
        // A single volatile function marks the whole formula as volatile.
        if (f != null && f.isVolatile()) {
            volatileFound = true;
        }
        // An unknown function is kept with its typed name and a null function; a known one takes
        // its registered name.
        return new Expression.Call(engine, f, f == null ? name : f.getName(), args.toArray(new Expression[0]));
    }

    /** A reference after an optional sheet name: "A1", "$A$1:B2", "A:C" or "1:3". */
    private Expression reference(String sheet, String ref) {
        // Relative parts are stored as offsets from the formula's cell, absolute parts as plain
        // indices.
        Expression.Reference r = new Expression.Reference(engine);
        r.sheetName = sheet;
        int colon = ref.indexOf(':');
        String a = colon < 0 ? ref : ref.substring(0, colon);
        String b = colon < 0 ? null : ref.substring(colon + 1);
        Matcher m1 = CELL.matcher(a);
        if (m1.matches()) {
            r.colAbs = m1.group(1).length() > 0;
            r.col = colIndex(m1.group(2), r.colAbs, col);
            r.rowAbs = m1.group(3).length() > 0;
            r.row = rowIndex(m1.group(4), r.rowAbs, row);
            if (b != null) {
                Matcher m2 = CELL.matcher(b);
                if (!m2.matches()) {
                    throw new SyntaxError("Bad range " + ref);
                }
                r.area = true;
                r.lastColAbs = m2.group(1).length() > 0;
                r.lastCol = colIndex(m2.group(2), r.lastColAbs, col);
                r.lastRowAbs = m2.group(3).length() > 0;
                r.lastRow = rowIndex(m2.group(4), r.lastRowAbs, row);
            }
            return r;
        }
        // A single word without a colon that is not a cell is a defined name; after a sheet name
        // it is an error.
        if (b == null) {
            if (sheet != null) {
                throw new SyntaxError("Bad reference " + ref);
            }
            return new Expression.Name(engine, ref);
        }
        r.area = true;
        Matcher c1 = COLUMN.matcher(a);
        Matcher c2 = COLUMN.matcher(b);
        if (c1.matches() && c2.matches()) {
            // kind 1 marks whole columns (A:C), and kind 2 marks whole rows (1:3).
            r.kind = 1;
            r.colAbs = c1.group(1).length() > 0;
            r.col = colIndex(c1.group(2), r.colAbs, col);
            r.lastColAbs = c2.group(1).length() > 0;
            r.lastCol = colIndex(c2.group(2), r.lastColAbs, col);
            return r;
        }
        Matcher r1 = ROW.matcher(a);
        Matcher r2 = ROW.matcher(b);
        if (r1.matches() && r2.matches()) {
            r.kind = 2;
            r.rowAbs = r1.group(1).length() > 0;
            r.row = rowIndex(r1.group(2), r.rowAbs, row);
            r.lastRowAbs = r2.group(1).length() > 0;
            r.lastRow = rowIndex(r2.group(2), r.lastRowAbs, row);
            return r;
        }
        throw new SyntaxError("Bad reference " + ref);
    }

    private static int colIndex(String letters, boolean abs, int from) {
        int c = ExcelFormatUtils.columnLettersToIndex(letters);
        return abs ? c : c - from;
    }

    private static int rowIndex(String digits, boolean abs, int from) {
        // Row digits are one-based. With the formula in row index 4, a relative "A3" gives 2 - 4 =
        // -2.
        int r = Integer.parseInt(digits) - 1;
        return abs ? r : r - from;
    }
}
