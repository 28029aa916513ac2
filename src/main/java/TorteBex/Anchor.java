package TorteBex;

/**
 * A cell rectangle of a sheet, 0-based. type: 0 cell range, 1 whole columns, 2 whole rows, 3 whole sheet.
 * firstRow/firstColumn/lastRow/lastColumn hold the same numbers as top/left/bottom/right for the VML anchors.
 */
public class Anchor {
    /**
     * These are the last 0-based row and column of a sheet: rows 1 to 1048576 and columns A to
     * XFD.
     */
    public static final int MAX_ROW = 1048575;
    public static final int MAX_COLUMN = 16383;
    public static final Anchor EMPTY = new Anchor(-1, -1, -1, -1);

    public int top;
    public int left;
    public int bottom;
    public int right;
    public int type;
    public int firstRow;
    public int firstColumn;
    public int lastRow;
    public int lastColumn;

    public Anchor() {
        this(-1, -1, -1, -1);
    }

    public Anchor(int row, int col) {
        this(row, col, row, col);
    }

    public Anchor(int top, int left, int bottom, int right) {
        this(top, left, bottom, right, 0);
    }

    public Anchor(int top, int left, int bottom, int right, int type) {
        this.top = this.firstRow = top;
        this.left = this.firstColumn = left;
        this.bottom = this.lastRow = bottom;
        this.right = this.lastColumn = right;
        this.type = type;
    }

    /** Parses "A1", "$A$1:C5", "A:C" or "1:3" into the given anchor (a blank reference leaves it empty). */
    public static Anchor parse(String ref, Anchor into) {
        if (into == null) {
            into = new Anchor();
        }
        // The anchor passed in is reset first, so no values from an earlier use survive a blank
        // parse.
        into.top = into.left = into.bottom = into.right = -1;
        into.type = 0;
        if (ref != null) {
            ref = ref.trim();
            // A sheet prefix such as "Sheet1!" is dropped; the last '!' is used, so a sheet name
            // containing '!' still parses.
            int bang = ref.lastIndexOf('!');
            if (bang >= 0) {
                ref = ref.substring(bang + 1);
            }
            // Dollar signs of absolute references change nothing here, so "$A$1" parses like "A1".
            ref = ref.replace("$", "");
        }
        // A null or blank reference, or one that is only a sheet prefix, leaves all corners at -1
        // and type 0.
        if (ref == null || ref.length() == 0) {
            into.sync();
            return into;
        }
        int colon = ref.indexOf(':');
        String a = colon < 0 ? ref : ref.substring(0, colon);
        // Without a colon both ends are the same part, so "B2" gives a one-cell anchor.
        String b = colon < 0 ? ref : ref.substring(colon + 1);
        int[] p1 = parsePart(a);
        int[] p2 = parsePart(b);
        into.top = p1[0];
        into.left = p1[1];
        into.bottom = p2[0];
        into.right = p2[1];
        // When neither part has a row, the anchor is whole columns; for example, "A:C" spans rows
        // 0 to MAX_ROW.
        if (p1[0] < 0 && p2[0] < 0 && p1[1] >= 0) {
            into.type = 1;
            into.top = 0;
            into.bottom = MAX_ROW;
        } else if (p1[1] < 0 && p2[1] < 0 && p1[0] >= 0) {
            into.type = 2;
            into.left = 0;
            into.right = MAX_COLUMN;
        }
        // Reversed ends are swapped, so "C5:A1" gives the same anchor as "A1:C5".
        if (into.top > into.bottom) {
            int t = into.top; into.top = into.bottom; into.bottom = t;
        }
        if (into.left > into.right) {
            int t = into.left; into.left = into.right; into.right = t;
        }
        // Whole columns A to XFD, or whole rows 1 to 1048576, cover the entire sheet.
        if (into.type == 1 && into.left == 0 && into.right == MAX_COLUMN || into.type == 2 && into.top == 0 && into.bottom == MAX_ROW) {
            into.type = 3;
        }
        into.sync();
        return into;
    }

    /** {row, col} of "B12", "B" or "12"; -1 for a missing part. */
    private static int[] parsePart(String s) {
        long p = ExcelFormatUtils.parseCellAddress(s);
        // parseCellAddress packs the row into the high 32 bits and the column into the low 32
        // bits.
        return new int[] { (int) (p >> 32), (int) p };
    }

    private void sync() {
        firstRow = top;
        firstColumn = left;
        lastRow = bottom;
        lastColumn = right;
    }

    public boolean isSingleCell() {
        return top == bottom && left == right;
    }

    public boolean isEmpty() {
        return top < 0 || left < 0;
    }

    /**
     * Counts are inclusive: A1:C5 has 5 rows and 3 columns.
     */
    public int getRowCount() {
        return bottom - top + 1;
    }

    public int getColumnCount() {
        return right - left + 1;
    }

    public boolean contains(int row, int col) {
        return row >= top && row <= bottom && col >= left && col <= right;
    }

    /** "B2" for one cell, else "A1:C5". */
    public String toReference() {
        if (isEmpty()) {
            return "";
        }
        String first = ExcelFormatUtils.toCellReference(top, left);
        return isSingleCell() ? first : first + ":" + ExcelFormatUtils.toCellReference(bottom, right);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Anchor)) {
            return false;
        }
        Anchor a = (Anchor) o;
        // Only the four corners are compared, not type and not the firstRow to lastColumn copies.
        return a.top == top && a.left == left && a.bottom == bottom && a.right == right;
    }

    @Override
    public int hashCode() {
        return ((top * 31 + left) * 31 + bottom) * 31 + right;
    }

    @Override
    public String toString() {
        return toReference();
    }
}
