package TorteBex;

/**
 * The formatting of a cell range: a copy of its style that is applied back to the range on change.
 */
public class RangeFormat {
    private final Style style;
    private final Worksheet sheet;
    private final Anchor range;

    public RangeFormat() {
        this(new Style(), null, null);
    }

    public RangeFormat(Style style, Worksheet sheet, Anchor range) {
        this.style = style;
        this.sheet = sheet;
        this.range = range;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Applies the style to the range it came from; the borders the range already has are marked so
     * that they stay, and an edge along which the cells differ (width 100) keeps each cell's own.
     */
    public void apply() {
        BorderFormat b = style.getBorderFormat();
        // Flags are refreshed even when the format is not attached to a range.
        b.flags = b.modifiedFlags();
        if (sheet == null || range == null) {
            return;
        }
        // A snapshot of the old borders is needed only when some edge is marked as mixed.
        boolean mixed = b.topWidth == 100 || b.bottomWidth == 100 || b.leftWidth == 100 || b.rightWidth == 100
            || b.horizontalWidth == 100 || b.verticalWidth == 100;
        // With no mixed edge the array has no rows, so both loops are skipped.
        BorderFormat[][] before = new BorderFormat[mixed ? range.getRowCount() : 0][range.getColumnCount()];
        for (int r = 0; r < before.length; r++) {
            for (int c = 0; c < before[r].length; c++) {
                Style old = sheet.getStyle(range.top + r, range.left + c);
                // A cell without a style counts as having default borders.
                before[r][c] = old == null ? new BorderFormat() : old.getBorderFormat().copy();
            }
        }
        // The whole style is applied first. The marked edges are then put back cell by cell from
        // the snapshot.
        sheet.setStyle(range, style);
        for (int r = 0; r < before.length; r++) {
            for (int c = 0; c < before[r].length; c++) {
                Style now = sheet.getStyle(range.top + r, range.left + c);
                now = now == null ? new Style() : now;
                BorderFormat n = now.getBorderFormat();
                BorderFormat o = before[r][c];
                // The top row follows the top edge and inner rows follow the horizontal one. The
                // same rule applies below for bottom, left and right.
                if ((r == 0 ? b.topWidth : b.horizontalWidth) == 100) {
                    n.topWidth = o.topWidth;
                    n.topColor = o.topColor;
                }
                if ((r == before.length - 1 ? b.bottomWidth : b.horizontalWidth) == 100) {
                    n.bottomWidth = o.bottomWidth;
                    n.bottomColor = o.bottomColor;
                }
                if ((c == 0 ? b.leftWidth : b.verticalWidth) == 100) {
                    n.leftWidth = o.leftWidth;
                    n.leftColor = o.leftColor;
                }
                if ((c == before[r].length - 1 ? b.rightWidth : b.verticalWidth) == 100) {
                    n.rightWidth = o.rightWidth;
                    n.rightColor = o.rightColor;
                }
                // Flags are recomputed after restoring, so they match the widths the cell now has.
                n.flags = n.modifiedFlags();
                sheet.setStyle(new Anchor(range.top + r, range.left + c), now);
            }
        }
    }

    /** The fill patterns (ST_PatternType) in the order of their FillPattern codes. */
    static final String[] PATTERNS = { "none", "solid", "mediumGray", "darkGray", "lightGray", "darkHorizontal",
        "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal", "lightVertical", "lightDown",
        "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625" };
    /**
     * Placeholders 0 to 4 are filled in order: auto, indexed, rgb, tint, theme.
     */
    private static final String COLOR = "auto={0};indexed={1};rgb={2};tint={3};theme={4}";

    private CellFormat format() {
        return style.getCellFormat();
    }

    private BorderFormat borders() {
        return style.getBorderFormat();
    }

    /**
     * The range runs from 0 to max inclusive; outside it, SpreadsheetException is thrown.
     */
    private static int check(int value, int max) {
        if (value < 0 || value > max) {
            throw new SpreadsheetException("The Enum value '" + value + "' is invalid.");
        }
        return value;
    }

    /** A colour given as "RRGGBB", "AARRGGBB", "" (none) or a colour key, as a colour key. */
    private static String toKey(String color) {
        // Null and "" both mean no colour.
        if (color == null || color.length() == 0) {
            return CellFormat.NO_COLOR;
        }
        if (color.startsWith("auto=")) {
            return color;
        }
        // Anything that is not 6 or 8 hex digits and not a key starting with "auto=" is rejected.
        if (!color.matches("[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?")) {
            throw new SpreadsheetException("The color value '" + color + "' is invalid.");
        }
        // A 6-digit colour gets opaque alpha: "00ff00" becomes "FF00FF00".
        String rgb = (color.length() == 6 ? "FF" : "") + color.toUpperCase();
        return ExcelFormatUtils.fillTemplate(COLOR, new Object[] { "", "", rgb, "", "" });
    }

    /** The rgb of a plain rgb colour key, "" for no colour, else the key itself. */
    private static String fromKey(String key) {
        // The prefix is 19 characters and the suffix 13. Only the rgb between them is returned.
        if (key.startsWith("auto=;indexed=;rgb=") && key.endsWith(";tint=;theme=")) {
            return key.substring(19, key.length() - 13);
        }
        return key;
    }

    /** Border codes: 0..13 as ExcelFormatUtils.borderStyleFromName, 14 a range whose cells differ (100 in BorderFormat). */
    private static int border(int width) {
        return width == 100 ? 14 : width;
    }

    public String getFontName() { return format().getFontName(); }

    public void setFontName(String value) {
        // A blank font name is rejected before anything changes.
        if (value == null || value.trim().length() == 0) {
            throw new SpreadsheetException("The font name can't be empty.");
        }
        format().setFontName(value);
        apply();
    }

    public String getFontFamily() { return format().getFontFamily(); }
    public void setFontFamily(String value) { format().setFontFamily(value); apply(); }
    public String getFontScheme() { return format().getFontScheme(); }
    public void setFontScheme(String value) { format().setFontScheme(value); apply(); }
    public String getLocale() { return format().getLocale(); }
    public void setLocale(String value) { format().setLocale(value); apply(); }
    public String getPrefix() { return format().getPrefix(); }
    public void setPrefix(String value) { format().setPrefix(value); apply(); }
    public int getIndent() { return format().getIndent(); }
    /**
     * Indent is limited to 0 to 250.
     */
    public void setIndent(int value) { format().setIndent(check(value, 250)); apply(); }

    public String getFontColor() { return fromKey(format().getFontColor()); }
    public void setFontColor(String value) { format().setFontColor(toKey(value)); apply(); }
    public String getFillColor() { return fromKey(format().getForegroundColor()); }
    public void setFillColor(String value) { format().setForegroundColor(toKey(value)); apply(); }
    public String getBackground() { return fromKey(format().getBackgroundColor()); }
    public void setBackground(String value) { format().setBackgroundColor(toKey(value)); apply(); }

    /**
     * A pattern not in the list reads as 0, the same as none.
     */
    public int getFillPattern() { return Math.max(0, java.util.Arrays.asList(PATTERNS).indexOf(format().getFillPattern())); }
    public void setFillPattern(int value) { format().setFillPattern(PATTERNS[check(value, PATTERNS.length - 1)]); apply(); }
    public String getPatternName() { return format().getFillPattern(); }

    /**
     * Matching ignores case, but the list's own spelling is stored.
     */
    public void setPatternName(String value) {
        for (String p : PATTERNS) {
            if (p.equalsIgnoreCase(value)) {
                format().setFillPattern(p);
                apply();
                return;
            }
        }
        throw new SpreadsheetException("The pattern name '" + value + "' is invalid.");
    }

    public int getFontStyle() { return format().getFontStyle(); }
    public void setFontStyle(int value) { format().setFontStyle(check(value, 3)); apply(); }
    public int getScript() { return format().getFontEffect(); }
    public void setScript(int value) { format().setFontEffect(check(value, 5)); apply(); }
    public int getUnderline() { return format().getUnderline(); }
    public void setUnderline(int value) { format().setUnderline(check(value, 4)); apply(); }
    public int getHorizontalAlign() { return format().getHorizontalAlignment(); }
    public void setHorizontalAlign(int value) { format().setHorizontalAlignment(check(value, 7)); apply(); }
    public int getVerticalAlign() { return format().getVerticalAlignment(); }
    public void setVerticalAlign(int value) { format().setVerticalAlignment(check(value, 4)); apply(); }

    public int getBorderLeft() { return border(borders().leftWidth); }
    public int getBorderRight() { return border(borders().rightWidth); }
    public int getBorderTop() { return border(borders().topWidth); }
    public int getBorderBottom() { return border(borders().bottomWidth); }

    /** Sets one edge (0 top, 1 bottom, 2 left, 3 right); 14, the mixed code, leaves the edges as they are. */
    private void setBorder(int edge, int value) {
        // The mixed code changes nothing and does not call apply.
        if (check(value, 14) == 14) {
            return;
        }
        BorderFormat b = borders();
        if (edge == 0) {
            b.topWidth = value;
        } else if (edge == 1) {
            b.bottomWidth = value;
        } else if (edge == 2) {
            b.leftWidth = value;
        } else {
            b.rightWidth = value;
        }
        b.flags |= 512;
        apply();
    }

    public void setBorderTop(int value) { setBorder(0, value); }
    public void setBorderBottom(int value) { setBorder(1, value); }
    public void setBorderLeft(int value) { setBorder(2, value); }
    public void setBorderRight(int value) { setBorder(3, value); }

    /** The colour of the four edges, "" when they differ. */
    public String getBorderColor() {
        BorderFormat b = borders();
        boolean same = b.topColor.equals(b.bottomColor) && b.topColor.equals(b.leftColor) && b.topColor.equals(b.rightColor);
        return same ? fromKey(b.topColor) : "";
    }

    public void setBorderColor(String value) {
        BorderFormat b = borders();
        // All four edges get the same colour key.
        b.topColor = b.bottomColor = b.leftColor = b.rightColor = toKey(value);
        b.flags |= 512;
        apply();
    }

    public int getDiagonalBorder() { return format().getDiagonalBorder(); }
    public void setDiagonalBorder(int value) { format().setDiagonalBorder(check(value, 14)); apply(); }
    public boolean getDiagonalUpBorder() { return format().isDiagonalUp(); }
    public void setDiagonalUpBorder(boolean value) { format().setDiagonalUp(value); apply(); }
    public int getShadow() { return format().getShadow(); }
    public void setShadow(int value) { format().setShadow(check(value, 14)); apply(); }
}
