package TorteBex;

import java.util.regex.Pattern;

/**
 * Builds the matcher of an Excel criteria: a value means equality, text may start with one of
 * = <> < > <= >= and, for = and <>, hold the wildcards * and ? (~ escapes them). Text compares
 * without case; a number or date criteria matches numbers.
 */
class CriteriaParser {
    static CriteriaMatcher parse(Object criteria, final boolean date1904) {
        // An array criteria uses only its first value; an empty array acts like no criteria.
        if (criteria instanceof ArrayValue) {
            Object[] v = ((ArrayValue) criteria).getValues(false);
            criteria = v.length > 0 ? v[0] : null;
        }
        String op = "=";
        String text;
        if (criteria instanceof String) {
            text = (String) criteria;
            // Two-character operators are tried first, so "<=5" reads as "<=" with "5", not "<"
            // with "=5".
            for (String o : new String[] { "<=", ">=", "<>", "=", "<", ">" }) {
                if (text.startsWith(o)) {
                    op = o;
                    text = text.substring(o.length());
                    break;
                }
            }
        } else if (criteria == null || criteria == ErrorValue.EMPTY) {
            text = "";
        } else {
            // Only string criteria carry an operator; a number 5 becomes text "5" compared with
            // "=".
            text = ValueConverter.toText(criteria);
        }
        final String operator = op;
        final double[] number = new double[1];
        // A Boolean criteria is never numeric, and neither is blank text.
        final boolean numeric = !(criteria instanceof Boolean) && text.trim().length() > 0
            && ValueConverter.toDouble(text, number, date1904);
        // TRUE and FALSE are recognised in any case.
        final Boolean bool = text.equalsIgnoreCase("TRUE") ? Boolean.TRUE : text.equalsIgnoreCase("FALSE") ? Boolean.FALSE : null;
        final String value = text;
        final Pattern wildcard = toPattern(text);
        return new CriteriaMatcher() {
            public boolean matches(Object cell) {
                // An error cell matches only "=" or "<>" against the text of the error; every
                // other operator gives false.
                if (cell instanceof ErrorValue && cell != ErrorValue.EMPTY) {
                    return operator.equals("<>") && !value.equalsIgnoreCase(cell.toString())
                        || operator.equals("=") && value.equalsIgnoreCase(cell.toString());
                }
                boolean empty = cell == null || cell == ErrorValue.EMPTY || "".equals(cell);
                // Empty criteria text: "=" matches empty cells, "<>" non-empty ones, all other
                // operators nothing. "<>" alone thus counts non-blank cells.
                if (value.length() == 0) {
                    return operator.equals("<>") ? !empty : operator.equals("=") && empty;
                }
                int cmp;
                if (numeric) {
                    double[] d = new double[1];
                    // With a numeric criteria a cell that is no number, date or numeric text
                    // matches only "<>".
                    if (!(cell instanceof Number) && !(cell instanceof java.util.Date)
                        && !(cell instanceof String && ValueConverter.toDouble(cell, d, date1904))) {
                        return operator.equals("<>");
                    }
                    // Run again because the first call only ran for strings; this one fills d for
                    // numbers and dates.
                    ValueConverter.toDouble(cell, d, date1904);
                    cmp = Double.compare(d[0], number[0]);
                } else if (bool != null) {
                    if (!(cell instanceof Boolean)) {
                        return operator.equals("<>");
                    }
                    cmp = ((Boolean) cell).compareTo(bool);
                } else {
                    // Text criteria: non-text and empty cells match only "<>".
                    if (!(cell instanceof String) || empty) {
                        return operator.equals("<>");
                    }
                    String s = (String) cell;
                    // Wildcards apply only to "=" and "<>": "a*" matches "Apple". The ordering
                    // operators compare the plain text without case.
                    if (operator.equals("=") || operator.equals("<>")) {
                        return wildcard.matcher(s).matches() == operator.equals("=");
                    }
                    cmp = s.compareToIgnoreCase(value);
                }
                switch (operator) {
                    case "<": return cmp < 0;
                    case ">": return cmp > 0;
                    case "<=": return cmp <= 0;
                    case ">=": return cmp >= 0;
                    case "<>": return cmp != 0;
                    // Reached for "=".
                    default: return cmp == 0;
                }
            }
        };
    }

    private static Pattern toPattern(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A ~ at the very end has nothing to escape and stays a literal ~.
            if (c == '~' && i + 1 < text.length()) {
                sb.append(Pattern.quote(String.valueOf(text.charAt(++i))));
            } else if (c == '*') {
                sb.append(".*");
            } else if (c == '?') {
                sb.append('.');
            } else {
                // Every other character is quoted, so regex signs such as '.' or '(' match only
                // themselves.
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets * and ? match line breaks; matches() requires the whole cell text to fit.
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}
