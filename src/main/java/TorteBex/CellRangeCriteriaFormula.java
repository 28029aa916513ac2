/*
 * Turns a query's WHERE condition tree into formula values. The Criteria and Criteriaq names give
 * the condition as parenthesised text, with parameters bound and datetimes reformatted. CellRange
 * gives a row span taken from rowid bounds, and any other name goes to the parent provider. Both
 * paths walk the same Condition tree recursively and resolve column aliases at each comparison.
 * CellRange keeps its bounds in the minRow and maxRow fields, which evaluateFormula resets and
 * isRowRangeValid then narrows, so those two steps must run together.
 */
package TorteBex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CellRangeCriteriaFormula extends QueryFormulaProvider {

    /**
     * SimpleDateFormat is not thread-safe, and this instance is static and shared by every
     * evaluation, so it is used under its own lock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");

    @Override
    public String evaluateFormula(String name, FormulaContext ctx) throws EncodingException {
        List columns = ctx.columns;
        // Criteriaq differs from Criteria only in wrapping each column name in square brackets.
        if (name.equalsIgnoreCase(criteriaName) || name.equalsIgnoreCase(criteriaqName)) {
            boolean quoted = name.equalsIgnoreCase(criteriaqName);
            StringBuilder sb = new StringBuilder();
            if (ctx.query != null && ctx.query.getStatement() != null && ctx.query.getStatement().where != null) {
                // With no columns list nothing is built, and the result is an empty string.
                if (columns != null) {
                    buildCriteria(ctx.query.getStatement().where, sb, ctx.values, columns, ctx.query.getStatement().aliases, quoted);
                }
            }
            String criteria = sb.toString();
            // strip the outermost parentheses
            if (criteria.length() > 2) {
                // A single comparison "(x = 1)" becomes "x = 1", and "((a = 1) AND (b = 2))"
                // becomes "(a = 1) AND (b = 2)"; an empty result is returned as is.
                criteria = criteria.substring(1, criteria.length() - 1);
            }

            return criteria;
        } else if (name.equalsIgnoreCase(cellRangeName)) {
            boolean valid = true;
            String cellRange = "";
            // isRowRangeValid accumulates into minRow and maxRow, so each call starts them afresh.
            minRow = -1;
            maxRow = -1;
            if (ctx.query != null && ctx.query.getStatement() != null && ctx.query.getStatement().where != null) {
                valid = isRowRangeValid(ctx.query.getStatement().where, ctx.query.getStatement().aliases);
            }

            // A range is produced only when the tree has no OR, no parameter rowid and a
            // consistent span, and at least one bound was found; for example rowid > 4 AND rowid
            // <= 10 gives minRow 5, maxRow 10 and "#A5:*10".
            if (valid && (minRow != -1 || maxRow != -1)) {
                if (valid) {
                    String start = (minRow == -1 ? "A1" : "A" + minRow);
                    // A missing bound becomes "A1" at the start or "**" at the end, so rowid >= 3
                    // alone gives "#A3:**".
                    String finish = (maxRow == -1 ? "**" : "*" + maxRow);

                    cellRange = "#" + start + ":" + finish;
                }
            } else {
                cellRange = "";
            }

            return cellRange;
        } else {
            return super.evaluateFormula(name, ctx);
        }
    }

    /**
     * Returns false when the tree cannot map to one contiguous row span, and otherwise narrows
     * minRow and maxRow as a side effect; the left branch is checked before the operator, so an OR
     * still lets its left side set bounds before failing.
     */
    private boolean isRowRangeValid(Condition condition, ArrayList<ColumnAlias> aliases) throws EncodingException {
        if (condition instanceof LogicalCondition) {
            LogicalCondition logical = (LogicalCondition) condition;

            if (!isRowRangeValid(logical.left, aliases)) {
                return false;
            }

            switch (logical.operator) {
                case Or: {
                    // Any OR rules out a cell range
                    return false;
                }

                case And:
                default: {
                    if (!isRowRangeValid(logical.right, aliases)) {
                        return false;
                    }
                }
            }
        } else {
            // Any node that is not a LogicalCondition is treated as a ComparisonCondition.
            ComparisonCondition comp = (ComparisonCondition) condition;
            String columnName = comp.column.name;
            // The loop does not break, so when several aliases match, the last one wins; the match
            // is case-sensitive.
            for (ColumnAlias column : aliases) {
                if (column.alias.equals(columnName)) {
                    columnName = column.name;
                }
            }
            // rowid
            if (columnName.equalsIgnoreCase("rowid")) {
                if (comp.value.isParameter()) {
                    // a formula value gives no fixed row number
                    return false;
                }

                // NameUtils.parseInt is given 0 as its default for text that does not parse.
                int rowNum = NameUtils.parseInt(comp.value.text, 0);
                // This test comes first because "<>" contains both "<" and ">" and would otherwise
                // be read as a bound.
                if (comp.operator.equals("<>") || comp.operator.equals("!=")) {
                    // a row excluded from the middle gives no bound
                } else if (comp.operator.contains(">")) {
                    int bound = comp.operator.contains("=") ? rowNum : rowNum + 1;
                    if (minRow == -1 || bound > minRow) {
                        // A strict ">" moves the bound past the value, so "rowid > 4" gives minRow
                        // 5 and "rowid >= 4" gives 4. A bound that is already set only moves
                        // upward here.
                        minRow = bound;
                    }
                } else if (comp.operator.contains("<")) {
                    // A strict "<" moves the bound below the value, so "rowid < 10" gives 9 and
                    // "rowid <= 10" gives 10; a bound that is already set only moves downward.
                    int bound = comp.operator.contains("=") ? rowNum : rowNum - 1;
                    if (maxRow == -1 || bound < maxRow) {
                        maxRow = bound;
                    }
                }
            }

            // An upper row bound below the lower bound leaves no range
            if ((maxRow != -1) && (maxRow < minRow)) {
                // For example, rowid >= 10 AND rowid < 5 gives minRow 10 and maxRow 4 and fails
                // here.
                return false;
            }
        }

        return true;
    }

    /**
     * Appends the condition to criteria depth-first: each comparison as "(column OP value)" with
     * the operator uppercased, and each logical node as "(left OP right)".
     */
    private void buildCriteria(Condition condition, StringBuilder criteria, List<ParameterBinding> values, List<ValueItem> columns, List<ColumnAlias> aliases, boolean quoted) throws EncodingException {
        if (!(condition instanceof LogicalCondition)) {
            ComparisonCondition comp = (ComparisonCondition) condition;
            String columnName = comp.column.name;
            for (ColumnAlias column : aliases) {
                if (column.alias.equals(columnName)) {
                    columnName = column.name;
                }
            }

            criteria.append("(");
            if (quoted) {
                criteria.append("[" + columnName + "]");
            } else {
                criteria.append(columnName);
            }
            criteria.append(" ").append(comp.operator.toUpperCase()).append(" ");

            TypedValue val = comp.value;
            String dataType = "string";
            // The first columns entry whose ColumnName matches supplies the data type, lowercased;
            // without a match the value is treated as a string.
            for (ValueItem column : columns) {
                if ((column.getValue("ColumnName") != null) && StringUtil.matches(column.getValue("ColumnName"), columnName)) {
                    dataType = column.getValue("SystemDataType").toLowerCase();
                    break;
                }
            }

            // A parameter with a bound, non-null value is replaced by that value, typed Str for
            // string columns and Number for any other type; an unbound parameter keeps its own
            // text and is appended without formatting.
            if (comp.value.isParameter() && values != null) {
                ParameterBinding cellValue = UrlParser.find(values, comp.value.text);
                if (cellValue != null && cellValue.value != null) {
                    ValueType valType = ValueType.Str;
                    if (!dataType.equals("string")) {
                        valType = ValueType.Number;
                    }
                    val = new TypedValue(cellValue.value.toString(), valType);
                }
            }

            if (val.isParameter()) {
                criteria.append(val.text);
            } else {
                if (dataType.equals("datetime")) {
                    // A value that fails to parse as a date is left unchanged, because the
                    // exception is swallowed.
                    try {
                        Date date = DateParser.parse(val.text).toDate();
                        synchronized (dateFormat) {
                            val = new TypedValue(dateFormat.format(date), val.type);
                        }

                    } catch (Exception ex) {
                    }
                }

                criteria.append(SqlTokenizer.format(val));
            }
            criteria.append(")");
        } else {
            LogicalCondition logical = (LogicalCondition) condition;

            criteria.append("(");
            buildCriteria(logical.left, criteria, values, columns, aliases, quoted);
            criteria.append(" ");
            // Any operator other than And or Or writes no keyword, leaving the two operands
            // separated by a single space.
            switch (logical.operator) {
                case And: {
                    criteria.append("AND ");
                    break;
                }
                case Or: {
                    criteria.append("OR ");
                    break;
                }
                default: {
                    break;
                }
            }
            buildCriteria(logical.right, criteria, values, columns, aliases, quoted);
            criteria.append(")");
        }
    }
    private static String cellRangeName = "CellRange";
    private static String criteriaqName = "Criteriaq";
    private static String criteriaName = "Criteria";
    /**
     * -1 marks a missing bound; both fields are reset at each CellRange evaluation and read once
     * isRowRangeValid returns.
     */
    private int minRow = -1;
    private int maxRow = -1;
    private Condition criteria = null;
}
