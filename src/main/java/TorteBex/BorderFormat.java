package TorteBex;

/**
 * The borders of a cell: the style code (0 none, see ExcelFormatUtils.borderStyleFromName; 100 marks
 * a mixed edge of a range) and the colour key of each edge.
 */
public class BorderFormat {
    /**
     * Shared by all users; its fields are public, so a change to it is seen everywhere.
     */
    public static final BorderFormat BLANK = new BorderFormat();

    public int flags;
    public String topColor = CellFormat.NO_COLOR;
    public String bottomColor = CellFormat.NO_COLOR;
    public String leftColor = CellFormat.NO_COLOR;
    public String rightColor = CellFormat.NO_COLOR;
    public String horizontalColor = CellFormat.NO_COLOR;
    public String verticalColor = CellFormat.NO_COLOR;
    public int topWidth;
    public int bottomWidth;
    public int leftWidth;
    public int rightWidth;
    public int horizontalWidth;
    public int verticalWidth;

    /**
     * All fields are primitives or strings, so later edits to either object do not reach the
     * other.
     */
    public BorderFormat copy() {
        BorderFormat b = new BorderFormat();
        b.flags = flags;
        b.topColor = topColor;
        b.bottomColor = bottomColor;
        b.leftColor = leftColor;
        b.rightColor = rightColor;
        b.horizontalColor = horizontalColor;
        b.verticalColor = verticalColor;
        b.topWidth = topWidth;
        b.bottomWidth = bottomWidth;
        b.leftWidth = leftWidth;
        b.rightWidth = rightWidth;
        b.horizontalWidth = horizontalWidth;
        b.verticalWidth = verticalWidth;
        return b;
    }

    /**
     * Compares widths and colours only; flags are not part of the comparison.
     */
    public boolean isSameAs(BorderFormat o) {
        return o != null && topWidth == o.topWidth && bottomWidth == o.bottomWidth && leftWidth == o.leftWidth
            && rightWidth == o.rightWidth && horizontalWidth == o.horizontalWidth && verticalWidth == o.verticalWidth
            && topColor.equals(o.topColor) && bottomColor.equals(o.bottomColor) && leftColor.equals(o.leftColor)
            && rightColor.equals(o.rightColor) && horizontalColor.equals(o.horizontalColor)
            && verticalColor.equals(o.verticalColor);
    }

    /** The border bit (512) when any edge is set, also when the edges were written directly. */
    int modifiedFlags() {
        boolean any = topWidth != 0 || bottomWidth != 0 || leftWidth != 0 || rightWidth != 0;
        // Flags 0 with leftWidth 2 gives 512; horizontal and vertical widths alone do not set the
        // bit.
        return flags | (any ? 512 : 0);
    }
}
