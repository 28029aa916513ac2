/*
 * Provides static helpers for a spreadsheet model. It converts A1 cell references to and from
 * 0-based row and column numbers, maps style names (cell type, border, underline, font style,
 * alignment) to integer codes and back, fills {n} templates, and escapes and unescapes XML text.
 * The main path is formatValueForPattern: it checks that the value is numeric and strips the sign,
 * then chooses a branch by valueType and the exact pattern text. Each branch rounds with
 * BigDecimal, formats with DecimalFormat and puts the sign back its own way. parseDecimalPattern,
 * parseCurrencyPattern and parsePercentPattern recognise pattern families that differ only in
 * decimal count, findFractionApprox and searchFraction produce fractions, and formatDateValue
 * handles dates. Text measurement asks TextMeasurer first and falls back to per-font tables filled
 * in the static initializer, which are the only shared state.
 */
package TorteBex;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Excel format and utility functions.
 */
public class ExcelFormatUtils {
    
    // Month names
    public static final String[] MONTH_NAMES = {
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"
    };
    
    // Month abbreviations
    public static final String[] MONTH_ABBREVIATIONS = {
        "", "", "", "", "", "", "", "", "", "", "", ""
    };
    
    // Day names
    public static final String[] DAY_NAMES = {
        "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };
    
    // Encoded font name
    public static final String FONT_NAME_PRIMARY = StringUtils.decode(new byte[]{});
    
    // Encoded font name
    public static final String FONT_NAME_SECONDARY = StringUtils.decode(new byte[]{});
    
    // Encoded font name
    public static final String FONT_NAME_TERTIARY = StringUtils.decode(new byte[]{});
    
    // Encoded font name
    public static final String FONT_NAME_QUATERNARY = StringUtils.decode(new byte[]{});
    
    // Encoded font name
    public static final String FONT_NAME_QUINARY = StringUtils.decode(new byte[]{});
    
    // Character width tables
    private static int[] DEFAULT_CHAR_WIDTHS;
    private static int[] PRIMARY_FONT_CHAR_WIDTHS;
    private static int[] SECONDARY_FONT_CHAR_WIDTHS;
    private static int[] ARIAL_CHAR_WIDTHS;
    
    private static int[] DEFAULT_GLYPH_HEIGHTS;
    private static int[] PRIMARY_FONT_GLYPH_HEIGHTS;
    private static int[] SECONDARY_FONT_GLYPH_HEIGHTS;
    private static int[] ARIAL_GLYPH_HEIGHTS;
    
    static {
        // Initialize character width tables
        DEFAULT_CHAR_WIDTHS = new int[] {0, 1, 1, 1, 1, 3, 3, 4, 4, 5, 7, 7, 8, 8, 9, 9, 11, 11, 12, 13, 13, 15, 15, 16, 16, 17,
            17, 19, 20, 20, 21, 21, 23, 23, 24, 24, 25, 25, 27, 28, 28, 29, 29, 31, 31, 32, 32, 33, 35, 35, 36, 36, 37,
            37, 39, 39, 40, 41, 41, 43, 43, 44, 44, 45, 45, 47, 48, 48, 49, 49, 51, 51, 52, 52, 53, 55, 55, 56, 56, 57,
            57, 59, 59, 60, 61, 61, 63, 63, 64, 64, 65, 65, 67, 68, 68, 69, 69, 71, 71, 72, 72};
        // Like the default table, each width table here has 101 entries, for indices 0 to 100,
        // which is the range estimateCharWidth reads directly before it starts extrapolating.
        PRIMARY_FONT_CHAR_WIDTHS = new int[] {0, 1, 1, 1, 1, 3, 3, 4, 4, 5, 5, 7, 7, 8, 8, 9, 9, 11, 11, 12, 12, 13, 13, 15, 15, 16, 16,
            17, 17, 19, 19, 20, 20, 21, 21, 23, 23, 24, 24, 25, 25, 27, 27, 28, 28, 29, 29, 31, 31, 32, 32, 33, 33, 35,
            35, 36, 36, 37, 37, 39, 39, 40, 40, 41, 41, 43, 43, 44, 44, 45, 45, 47, 47, 48, 48, 49, 49, 51, 51, 52, 52,
            53, 53, 55, 55, 56, 56, 57, 57, 59, 59, 60, 60, 61, 61, 63, 63, 64, 64, 65, 65};
        SECONDARY_FONT_CHAR_WIDTHS = new int[] {0, 1, 1, 1, 1, 3, 3, 4, 4, 5, 5, 5, 7, 8, 8, 8, 9, 9, 11, 11, 12, 12, 12, 15, 15, 16, 16,
            17, 17, 19, 19, 20, 20, 21, 21, 23, 23, 24, 24, 25, 25, 27, 27, 28, 28, 29, 29, 31, 31, 32, 32, 33, 33, 35,
            35, 36, 36, 37, 37, 39, 39, 40, 40, 41, 41, 43, 43, 44, 44, 45, 45, 47, 47, 48, 48, 49, 49, 51, 51, 52, 52,
            53, 53, 55, 55, 56, 56, 57, 57, 59, 59, 60, 60, 61, 61, 63, 63, 64, 64, 65, 65};
        ARIAL_CHAR_WIDTHS = new int[] {0, 1, 1, 1, 1, 3, 3, 4, 4, 5, 7, 7, 8, 8, 9, 9, 11, 11, 12, 13, 13, 15, 15, 16, 16, 17,
            17, 19, 20, 20, 21, 21, 23, 23, 24, 24, 25, 27, 27, 28, 28, 29, 29, 31, 31, 32, 33, 33, 35, 35, 36, 36, 37,
            37, 39, 40, 40, 41, 41, 43, 43, 44, 44, 45, 47, 47, 48, 48, 49, 49, 51, 51, 52, 53, 53, 55, 55, 56, 56, 57,
            59, 59, 60, 60, 61, 61, 63, 63, 64, 65, 65, 67, 67, 68, 68, 69, 69, 71, 72, 72, 73};
        
        DEFAULT_GLYPH_HEIGHTS = new int[] {};
        PRIMARY_FONT_GLYPH_HEIGHTS = new int[] {};
        SECONDARY_FONT_GLYPH_HEIGHTS = new int[] {};
        ARIAL_GLYPH_HEIGHTS = new int[] {};
    }
    
    /**
     * Parse an A1-style cell reference.
     * @return long where upper 32 bits = row, lower 32 bits = column
     */
    public static long parseCellAddress(String address) {
        // Letters are read as a bijective base-26 number (A=1 to Z=26, case ignored) until the
        // first non-letter, and the digits after them form the row; both are then made 0-based.
        // For "AA10": the first A gives 1, the second gives 1*26+1=27, so the column is 26; the
        // row 10 gives 9; the result is (9L<<32)|26.
        int x = 0; // Column index (0-based)
        int z = 0; // Row index (0-based)
        int pos = 0;
        
        // Parse column letters
        for (pos = 0; pos < address.length(); pos++) {
            char c = address.charAt(pos);
            if (c >= 'a' && c <= 'z') {
                x = x * 26 + (c - 'a' + 1);
            } else if (c >= 'A' && c <= 'Z') {
                x = x * 26 + (c - 'A' + 1);
            } else {
                break;
            }
        }
        // With no leading letters x stays 0 and becomes -1; a missing row likewise gives -1, so an
        // address with neither packs -1 into both halves and the whole long is -1L.
        x--; // Convert to 0-based
        
        // Parse row number
        for (; pos < address.length(); pos++) {
            char c = address.charAt(pos);
            if (c >= '0' && c <= '9') {
                // Digits accumulate in an int with no length check, so a very long digit run wraps
                // around under Java int arithmetic.
                z = z * 10 + (address.charAt(pos) - '0');
            } else {
                break;
            }
        }
        z--; // Convert to 0-based
        
        // Masking the column with 0xFFFFFFFFL stops a negative column such as -1 from
        // sign-extending into the row half; the row can be read back with >> 32 and the column
        // with a cast to int, the same layout packIntPair builds.
        return ((long)z << 32) | (x & 0xFFFFFFFFL);
    }
    
    /**
     * Convert column letters to 0-based index.
     */
    public static int columnLettersToIndex(String letters) {
        // Same base-26 reading as parseCellAddress but returns only the column: "AB" gives
        // 1*26+2=28, then 27 after the 0-based shift.
        int x = 0;
        int len = letters.length();
        for (int pos = 0; pos < len; pos++) {
            char c = letters.charAt(pos);
            if (c >= 'a' && c <= 'z') {
                x = x * 26 + (c - 'a' + 1);
            } else if (c >= 'A' && c <= 'Z') {
                x = x * 26 + (c - 'A' + 1);
            } else {
                // Setting len to 0 ends the loop after this pass, so reading stops at the first
                // non-letter and later characters are ignored: "B7" yields 1.
                len = 0;
            }
        }
        // Text that starts with no letter at all gives -1.
        return x - 1; // Convert to 0-based
    }
    
    /**
     * Check if range has negative coordinates.
     */
    public static boolean hasNegativeBounds(CellRange range) {
        // True as soon as any one of the four coordinates is below 0.
        return range.getFirstRow() < 0 || range.getFirstColumn() < 0 
            || range.getLastRow() < 0 || range.getLastColumn() < 0;
    }
    
    /**
     * Check if cell position is within valid bounds.
     */
    public static boolean isValidCellPosition(Worksheet sheet, int z, int x) {
        // A null sheet counts as out of bounds, not as an error.
        if (sheet == null) {
            return false;
        }
        // Both upper limits are inclusive: a row equal to getRowCount() or a column equal to
        // getColumnCount() still passes, while any negative index fails.
        return z >= 0 && z <= sheet.getRowCount() 
            && x >= 0 && x <= sheet.getColumnCount();
    }
    
    /**
     * Convert 0-based column index to letters.
     */
    public static String indexToColumnLetters(int index) {
        StringBuffer sb = new StringBuffer();
        sb.setLength(0);
        
        // Works in bijective base 26, which has no zero digit: each step takes the remainder, maps
        // 0 to 26 (Z), divides it out and emits letters right to left. Index 27 gives col 28:
        // 28%26=2 is B, col=(28-2)/26=1 is A, result "AB"; index 25 gives col 26, remainder 0
        // becomes 26, so "Z".
        int col = index + 1; // Convert to 1-based
        
        // An index below 0 makes col 0 or less, so the loop never runs and no letters are
        // produced.
        while (col > 0) {
            int digit = col % 26;
            if (digit == 0) {
                digit = 26;
            }
            // Subtracting the digit before dividing is what makes the Z case work: (26-26)/26 is
            // 0, whereas 26/26 would leave a spurious extra A.
            col = (col - digit) / 26;
            // insert(0, ...) prepends because digits come out least significant first.
            sb.insert(0, (char)('A' + digit - 1));
        }
        
        return sb.toString();
    }
    
    /**
     * Format cell reference from row and column.
     */
    public static String toCellReference(int z, int x) {
        String colLetters = indexToColumnLetters(x);
        // Row and column go in 0-based and come out 1-based: (2, 1) gives "B3".
        return colLetters + (z + 1); // Convert z to 1-based
    }
    
    /**
     * Format range reference.
     */
    public static String toRangeReference(int zStart, int xStart, int zEnd, int xEnd) {
        // Joins the two corners with a colon, so (0, 0, 9, 2) gives "A1:C10"; the method does not
        // check that the start comes before the end.
        String start = toCellReference(zStart, xStart);
        String end = toCellReference(zEnd, xEnd);
        return start + ":" + end;
    }
    
    /**
     * Template string filling.
     */
    public static String fillTemplate(String template, Object arg0) {
        // Every occurrence of {0} is replaced, and a null argument removes the placeholder instead
        // of inserting the text "null".
        return template.replace("{0}", arg0 == null ? "" : arg0.toString());
    }
    
    public static String fillTemplate(String template, Object arg0, Object arg1) {
        // Placeholders are replaced one after another on the growing result, so if arg0's text
        // itself contains "{1}", that text is replaced by arg1 in the next step.
        String result = template.replace("{0}", arg0 == null ? "" : arg0.toString());
        result = result.replace("{1}", arg1 == null ? "" : arg1.toString());
        return result;
    }
    
    public static String fillTemplate(String template, Object arg0, Object arg1, Object arg2) {
        String result = template.replace("{0}", arg0 == null ? "" : arg0.toString());
        result = result.replace("{1}", arg1 == null ? "" : arg1.toString());
        result = result.replace("{2}", arg2 == null ? "" : arg2.toString());
        return result;
    }
    
    public static String fillTemplate(String template, Object arg0, Object arg1, Object arg2, Object arg3) {
        String result = template.replace("{0}", arg0 == null ? "" : arg0.toString());
        result = result.replace("{1}", arg1 == null ? "" : arg1.toString());
        result = result.replace("{2}", arg2 == null ? "" : arg2.toString());
        result = result.replace("{3}", arg3 == null ? "" : arg3.toString());
        return result;
    }
    
    public static String fillTemplate(String template, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        String result = template.replace("{0}", arg0 == null ? "" : arg0.toString());
        result = result.replace("{1}", arg1 == null ? "" : arg1.toString());
        result = result.replace("{2}", arg2 == null ? "" : arg2.toString());
        result = result.replace("{3}", arg3 == null ? "" : arg3.toString());
        result = result.replace("{4}", arg4 == null ? "" : arg4.toString());
        return result;
    }
    
    /**
     * Array form of the same substitution. Placeholders numbered at or beyond args.length are left
     * as written, and a null array throws NullPointerException at args.length.
     */
    public static String fillTemplate(String template, Object[] args) {
        String result = template;
        for (int i = 0; i < args.length; i++) {
            // Because the closing brace is part of the key, "{1}" never matches inside "{10}", so
            // indices of two digits or more are substituted correctly.
            result = result.replace("{" + i + "}", args[i] == null ? "" : args[i].toString());
        }
        return result;
    }
    
    /**
     * Convert cell type constant to name.
     */
    public static String cellTypeToName(int type) {
        // Maps cell type codes 0 to 5 to the short names s, n, b, e, str and inlineStr (0 is s, 1
        // is n); cellTypeFromName is the inverse. Any other code gives a name that
        // cellTypeFromName maps back to 1.
        if (type == 1) {
            return "n";
        }
        if (type == 0) {
            return "s";
        }
        if (type == 2) {
            return "b";
        }
        if (type == 3) {
            return "e";
        }
        if (type == 4) {
            return "str";
        }
        if (type == 5) {
            return "inlineStr";
        }
        return "";
    }
    
    /**
     * Convert type name to constant.
     */
    public static int cellTypeFromName(String name) {
        // Every name not listed below also gives 1 (n), so unknown type names are read as numbers.
        if (name.equals("") || name.equals("n")) {
            return 1;
        }
        if (name.equals("s")) {
            return 0;
        }
        if (name.equals("b")) {
            return 2;
        }
        if (name.equals("str")) {
            return 4;
        }
        if (name.equals("e")) {
            return 3;
        }
        if (name.equals("inlineStr")) {
            return 5;
        }
        return 1;
    }
    
    /**
     * Build XML element from colour key.
     */
    public static String toXmlElement(String elementName, String colorKey) {
        // Builds a self-closing element whose attributes come from a "key=value;key=value" string:
        // element "color" with key "rgb=FF00FF00;tint=" gives <color rgb="FF00FF00"/>, because a
        // pair with no value is skipped.
        StringBuffer sb = new StringBuffer();
        
        // An empty key or the CellFormat.NO_COLOR marker produces no element at all.
        if (colorKey.equals("") || colorKey.equals(CellFormat.NO_COLOR)) {
            return "";
        }
        
        sb.append("<" + elementName);
        
        // Parse colour key (key=value pairs separated by ;)
        String[] pairs = colorKey.split(";");
        for (int i = 0; i < pairs.length; i++) {
            // Only the first two pieces of split("=") are used, so anything after a second '=' in
            // a pair is dropped; the values are inserted as given, without passing through
            // escapeXml.
            String[] keyValue = pairs[i].split("=");
            if (keyValue.length >= 2 && !keyValue[1].equals("")) {
                sb.append(fillTemplate(" {0}=\"{1}\"", keyValue[0], keyValue[1]));
            }
        }
        
        sb.append("/>");
        return sb.toString();
    }
    
    /**
     * Convert border style name to constant.
     */
    public static int borderStyleFromName(String name) {
        // Names map to codes 0 to 13 in the order listed, and borderStyleToName maps them back;
        // unknown names become 0, the code for "none".
        if (name.equals("") || name.equals("none")) {
            return 0;
        }
        if (name.equals("thin")) {
            return 1;
        }
        if (name.equals("medium")) {
            return 2;
        }
        if (name.equals("dashed")) {
            return 3;
        }
        if (name.equals("dotted")) {
            return 4;
        }
        if (name.equals("thick")) {
            return 5;
        }
        if (name.equals("double")) {
            return 6;
        }
        if (name.equals("hair")) {
            return 7;
        }
        if (name.equals("mediumDashed")) {
            return 8;
        }
        if (name.equals("dashDot")) {
            return 9;
        }
        if (name.equals("mediumDashDot")) {
            return 10;
        }
        if (name.equals("dashDotDot")) {
            return 11;
        }
        if (name.equals("mediumDashDotDot")) {
            return 12;
        }
        if (name.equals("slantDashDot")) {
            return 13;
        }
        return 0;
    }
    
    /**
     * Convert border style constant to name.
     */
    public static String borderStyleToName(int style) {
        // Codes outside 0 to 13 fall back to "none", the same name that code 0 gives.
        if (style == 0) {
            return "none";
        }
        if (style == 1) {
            return "thin";
        }
        if (style == 2) {
            return "medium";
        }
        if (style == 3) {
            return "dashed";
        }
        if (style == 4) {
            return "dotted";
        }
        if (style == 5) {
            return "thick";
        }
        if (style == 6) {
            return "double";
        }
        if (style == 7) {
            return "hair";
        }
        if (style == 8) {
            return "mediumDashed";
        }
        if (style == 9) {
            return "dashDot";
        }
        // The test for 11 comes before the one for 10; each code matches only one branch, so the
        // order has no effect on the result.
        if (style == 11) {
            return "dashDotDot";
        }
        if (style == 10) {
            return "mediumDashDot";
        }
        if (style == 12) {
            return "mediumDashDotDot";
        }
        if (style == 13) {
            return "slantDashDot";
        }
        return "none";
    }
    
    /**
     * Convert font style (bold, italic) from two flags.
     */
    public static int fontStyleFromFlags(String a, String b) {
        // Treats each argument as a 0/1 flag and combines them as a + 2*b: "1","0" gives 1,
        // "0","1" gives 2, and both "1" give 3. Any other text, such as "true", gives 0.
        if (a.equals("")) {
            a = "0";
        }
        if (b.equals("")) {
            b = "0";
        }
        
        if (a.equals("0") && b.equals("0")) {
            return 0;
        }
        if (a.equals("1") && b.equals("0")) {
            return 1;
        }
        if (a.equals("0") && b.equals("1")) {
            return 2;
        }
        if (a.equals("1") && b.equals("1")) {
            return 3;
        }
        return 0;
    }
    
    /**
     * Convert underline type from name.
     */
    public static int underlineFromName(String name) {
        // Names map to codes 0 to 4 in the order listed; unrecognised names give 0, the same as
        // "none".
        if (name.equals("") || name.equals("none")) {
            return 0;
        }
        if (name.equals("single")) {
            return 1;
        }
        if (name.equals("double")) {
            return 2;
        }
        if (name.equals("singleAccounting")) {
            return 3;
        }
        if (name.equals("doubleAccounting")) {
            return 4;
        }
        return 0;
    }
    
    /**
     * Convert font effect (strike, vertAlign) from strings.
     */
    public static int fontEffectFromNames(String a, String b) {
        // The first argument is a 0/1 strike flag and the second a vertical position. Strike moves
        // the superscript and subscript codes from 2 and 3 up to 4 and 5. Any combination not
        // listed returns 0.
        if (a.equals("")) {
            a = "0";
        }
        
        if (a.equals("0") && b.equals("")) {
            return 0;
        }
        if (a.equals("1") && b.equals("")) {
            return 1;
        }
        if (a.equals("0") && b.equals("superscript")) {
            return 2;
        }
        if (a.equals("0") && b.equals("subscript")) {
            return 3;
        }
        if (a.equals("1") && b.equals("superscript")) {
            return 4;
        }
        if (a.equals("1") && b.equals("subscript")) {
            return 5;
        }
        return 0;
    }
    
    /**
     * Convert vertical align constant from name.
     */
    public static int verticalAlignFromName(String name) {
        // Names map to codes 0 to 4 in the order listed; unrecognised names give 0, the same code
        // as "bottom".
        if (name.equals("")) {
            name = "bottom";
        }
        if (name.equals("bottom")) {
            return 0;
        }
        if (name.equals("top")) {
            return 1;
        }
        if (name.equals("center")) {
            return 2;
        }
        if (name.equals("justify")) {
            return 3;
        }
        if (name.equals("distributed")) {
            return 4;
        }
        return 0;
    }
    
    /**
     * Convert horizontal align constant from name.
     */
    public static int horizontalAlignFromName(String name) {
        // Names map to codes 0 to 7 in the order listed; unrecognised names give 0, the same code
        // as "general".
        if (name.equals("")) {
            name = "general";
        }
        if (name.equals("general")) {
            return 0;
        }
        if (name.equals("left")) {
            return 1;
        }
        if (name.equals("center")) {
            return 2;
        }
        if (name.equals("right")) {
            return 3;
        }
        if (name.equals("fill")) {
            return 4;
        }
        if (name.equals("justify")) {
            return 5;
        }
        if (name.equals("centerContinuous")) {
            return 6;
        }
        if (name.equals("distributed")) {
            return 7;
        }
        return 0;
    }
    
    /**
     * Convert horizontal align constant to name.
     */
    public static String horizontalAlignToName(int align) {
        // Codes 1 to 7 give the names horizontalAlignFromName accepts; a code outside 0 to 7 gives
        // "general".
        switch (align) {
            case 0:
                return "";
            case 1:
                return "left";
            case 2:
                return "center";
            case 3:
                return "right";
            case 4:
                return "fill";
            case 5:
                return "justify";
            case 6:
                return "centerContinuous";
            case 7:
                return "distributed";
            default:
                return "general";
        }
    }
    
    /**
     * Convert vertical align constant to name.
     */
    public static String verticalAlignToName(int align) {
        // Codes 1 to 4 give the names verticalAlignFromName accepts; a code outside 0 to 4 gives
        // "bottom".
        switch (align) {
            case 0:
                return "";
            case 1:
                return "top";
            case 2:
                return "center";
            case 3:
                return "justify";
            case 4:
                return "distributed";
            default:
                return "bottom";
        }
    }
    
    /**
     * Ensure vector has sufficient capacity.
     */
    public static void ensureVectorSize(Vector vec, int minSize) {
        // Grows the vector only when index minSize would be out of range, and then to ten more
        // than needed: size 5 with minSize 5 becomes size 15. Vector.setSize fills new slots with
        // null, and a vector that is already larger is never shrunk.
        if (minSize >= vec.size()) {
            vec.setSize(minSize + 10);
        }
    }
    
    /**
     * Parse decimal format pattern and extract decimal places.
     */
    public static boolean parseDecimalPattern(String pattern, int[] decimalType, int[] decimalPlaces) {
        // Pattern formats: 0.00, 0.000, etc.
        if (pattern.equals("0.00") || pattern.equals("0.00;[Red]0.00") 
            || pattern.equals("") || pattern.equals("0.00_);[Red]\\(0.00\\)")) {
            
            // Results go out through the first slot of each array, so the caller must pass arrays
            // of at least length 1. formatValueForPattern reads decimalType 0 as a leading minus
            // sign, 1 as the [Red] form with no sign, and any other value as parentheses for
            // negatives.
            if (pattern.equals("0.00")) {
                decimalType[0] = 0;
            } else if (pattern.equals("0.00;[Red]0.00")) {
                decimalType[0] = 1;
            } else if (pattern.equals("")) {
                decimalType[0] = 2;
            } else {
                decimalType[0] = 3;
            }
            // Every pattern in this first group has exactly two decimals.
            decimalPlaces[0] = 2;
            return true;
        }
        
        // zeros gains one '0' per pass, so pass i tests patterns with i decimals, from "0.0" up to
        // 30 zeros. "0.000;[Red]0.000" stops at i=3 with type 1.
        String zeros = "0.";
        for (int i = 1; i <= 30; i++) {
            zeros += "0";
            
            if (pattern.equals(zeros)) {
                decimalType[0] = 0;
                decimalPlaces[0] = i;
                return true;
            }
            if (pattern.equals(zeros + ";[Red]" + zeros)) {
                decimalType[0] = 1;
                decimalPlaces[0] = i;
                return true;
            }
            if (pattern.equals(zeros + "" + zeros + "\\)")) {
                decimalType[0] = 2;
                decimalPlaces[0] = i;
                return true;
            }
            if (pattern.equals(zeros + "_);[Red]\\(" + zeros + "\\)")) {
                decimalType[0] = 3;
                decimalPlaces[0] = i;
                return true;
            }
        }
        
        // Patterns without a decimal point, or with more than 30 decimals, are not recognised.
        return false;
    }
    
    /**
     * Parse currency format pattern.
     */
    public static boolean parseCurrencyPattern(String pattern, int[] currencyType, int[] decimalPlaces) {
        // Currency patterns arrive with quotes written as &quot;, so the dollar sign is matched in
        // that escaped form. currencyType 0 means a minus sign for negatives and 1 means
        // parentheses; the plain #,##0 forms report 0 decimal places.
        String basePattern = "&quot;$&quot;#,##0";
        
        // Check simple patterns
        if (pattern.equals(basePattern) || pattern.equals(basePattern + ";[Red]" + basePattern)) {
            currencyType[0] = 0;
            decimalPlaces[0] = 0;
            return true;
        }
        if (pattern.equals(basePattern + "" + basePattern + "\\)") 
            || pattern.equals(basePattern + "_);[Red]\\(" + basePattern + "\\)")) {
            currencyType[0] = 1;
            decimalPlaces[0] = 0;
            return true;
        }
        
        // Check decimal patterns
        String decimalPattern = basePattern + ".";
        // Pass i appends the (i+1)th zero, so "&quot;$&quot;#,##0.00" matches at i=1 and reports 2
        // places; up to 30 decimals are tried.
        for (int i = 0; i < 30; i++) {
            decimalPattern += "0";
            
            if (pattern.equals(decimalPattern)) {
                currencyType[0] = 0;
                decimalPlaces[0] = i + 1;
                return true;
            }
            // The [Red] variant still reports type 0, so formatValueForPattern puts a minus sign
            // on negatives here, unlike the [Red] decimal pattern, which drops the sign.
            if (pattern.equals(decimalPattern + ";[Red]" + decimalPattern)) {
                currencyType[0] = 0;
                decimalPlaces[0] = i + 1;
                return true;
            }
            if (pattern.equals(decimalPattern + "" + decimalPattern + "\\)")) {
                currencyType[0] = 1;
                decimalPlaces[0] = i + 1;
                return true;
            }
            if (pattern.equals(decimalPattern + "_);[Red]\\(" + decimalPattern + "\\)")) {
                currencyType[0] = 1;
                decimalPlaces[0] = i + 1;
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Parse percentage format pattern.
     */
    public static boolean parsePercentPattern(String pattern, int[] decimalPlaces) {
        // Only "0." followed by 1 to 30 zeros and then "%" is recognised; plain "0%" is handled
        // directly in formatValueForPattern.
        String zeros = "0.";
        for (int i = 1; i <= 30; i++) {
            zeros += "0";
            // For "0.00%" the pass with i=2 matches and reports 4 places, so 0.12345 is rounded to
            // 0.1235 and later shown as 12.35%.
            if (pattern.equals(zeros + "%")) {
                decimalPlaces[0] = i + 2; // percent shifts the value two decimal places
                return true;
            }
        }
        return false;
    }
    
    /**
     * Format numeric value according to pattern.
     */
    public static String formatValueForPattern(String valueType, String pattern, String value, boolean use1904) {
        // Text that Double.parseDouble rejects is returned untouched. Otherwise the value is
        // checked against the plain patterns, its sign is stripped, and the branch for valueType
        // ("Number", "Currency", "Percentage", "Special", "Fraction", "Date&Time") formats the
        // absolute value and adds its own sign or parentheses.
        if (!isNumeric(value)) {
            return value;
        }
        
        String result = "";
        BigDecimal bd;
        try {
            bd = new BigDecimal(value);
        } catch (NumberFormatException e) {
            // NaN, Infinity and other text that only the double parser takes are left as written.
            return value;
        }
        
        // Handle default patterns
        if (pattern.equals("") || pattern.equals("0")) {
            // For "0" the value comes back as BigDecimal text, which keeps trailing zeros as
            // written ("1.50" stays "1.50") but prints exponent input in scientific form ("1e3"
            // becomes "1E+3").
            return bd.toString();
        }
        
        // The text pattern "@" returns the value exactly as given, sign included, because sign
        // stripping happens after this check.
        if (pattern.equals("@")) {
            return value;
        }
        
        boolean isPositive = true;
        // From here on, value and bd hold the absolute value and isPositive carries the sign; only
        // a leading '-' is removed.
        if (value.charAt(0) == '-') {
            isPositive = false;
            value = value.substring(1);
            bd = new BigDecimal(value);
        }
        
        // new DecimalFormat() takes the default locale's symbols, so grouping and decimal
        // separators in the output follow the JVM locale, while each branch applies its own
        // pattern.
        DecimalFormat df = new DecimalFormat();
        
        // Number formatting
        if (valueType.equals("Number")) {
            int[] decimalType = new int[1];
            int[] decimalPlaces = new int[1];
            
            // Every numeric branch rounds with BigDecimal HALF_UP first and formats the double
            // only afterwards, so halves round away from zero whatever DecimalFormat's own
            // HALF_EVEN default would do: 2.345 at two places becomes 2.35.
            if (parseDecimalPattern(pattern, decimalType, decimalPlaces)) {
                String fmtStr = "0.";
                for (int i = 0; i < decimalPlaces[0]; i++) {
                    fmtStr += "0";
                }
                
                String scaled = bd.setScale(decimalPlaces[0], BigDecimal.ROUND_HALF_UP).toString();
                df.applyPattern(fmtStr);
                String formatted = df.format(Double.parseDouble(scaled));
                
                // Type 0 adds '-' (-1234.567 with "0.00" gives -1234.57), type 1 drops the sign
                // and returns 1234.57, and any other type wraps negatives as (1234.57).
                if (decimalType[0] == 0) {
                    return isPositive ? formatted : "-" + formatted;
                } else if (decimalType[0] == 1) {
                    return formatted;
                } else {
                    return isPositive ? formatted : "(" + formatted + ")";
                }
            }
            
            // Thousands separator patterns
            if (pattern.equals("#,##0") || pattern.equals("#,##0_);(#,##0)")) {
                // Rounds to a whole number before grouping, so 1234567.5 gives 1,234,568; the
                // second pattern shows negatives in parentheses.
                String scaled = bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                df.applyPattern("#,##0");
                String formatted = df.format(Double.parseDouble(scaled));
                
                if (pattern.equals("#,##0")) {
                    return isPositive ? formatted : "-" + formatted;
                } else {
                    return isPositive ? formatted : "(" + formatted + ")";
                }
            }
            
            // Decimal with thousands separator
            if (pattern.equals("#,##0.00") || pattern.equals("#,##0.00;[Red]#,##0.00")
                || pattern.equals("") || pattern.equals("#,##0.00_);[Red](#,##0.00)")
                || pattern.equals("_(* #,##0.00_);_(* \\(#,##0.00\\);_(* &quot;-&quot;??_);_(@_)")) {
                // Always two places with grouping. Only the plain pattern uses a minus sign and
                // the [Red] one drops it; the others, including the accounting pattern, put
                // negatives in parentheses.
                String scaled = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                df.applyPattern("#,##0.00");
                String formatted = df.format(Double.parseDouble(scaled));
                
                if (pattern.equals("#,##0.00")) {
                    return isPositive ? formatted : "-" + formatted;
                } else if (pattern.equals("#,##0.00;[Red]#,##0.00")) {
                    return formatted;
                } else {
                    return isPositive ? formatted : "(" + formatted + ")";
                }
            }
            
            if (pattern.equals("###.#")) {
                // "###.#" prints at most one decimal and no leading zero, and a trailing point is
                // added when the decimal is dropped, so 12 gives "12." and 0.5 gives ".5".
                String scaled = bd.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                df.applyPattern(pattern);
                String formatted = df.format(Double.parseDouble(scaled));
                if (!formatted.contains(".")) {
                    formatted += ".";
                }
                return isPositive ? formatted : "-" + formatted;
            }
        }
        
        // Currency formatting
        if (valueType.equals("Currency")) {
            int[] currencyType = new int[1];
            int[] decimalPlaces = new int[1];
            
            // The decimal count comes from parseCurrencyPattern, and with 0 places the format has
            // no point. -1234.5 with the parenthesised [Red] two-decimal pattern gets type 1 and
            // prints ($1,234.50).
            if (parseCurrencyPattern(pattern, currencyType, decimalPlaces)) {
                String fmtStr = "#,##0";
                String scaled = bd.setScale(decimalPlaces[0], BigDecimal.ROUND_HALF_UP).toString();
                
                if (decimalPlaces[0] > 0) {
                    fmtStr = "#,##0.";
                }
                for (int i = 0; i < decimalPlaces[0]; i++) {
                    fmtStr += "0";
                }
                
                df.applyPattern(fmtStr);
                String formatted = df.format(Double.parseDouble(scaled));
                
                if (currencyType[0] == 1) {
                    return isPositive ? "$" + formatted : "($" + formatted + ")";
                }
                return isPositive ? "$" + formatted : "-$" + formatted;
            }
            
            if (pattern.equals("#,##0_-\\ &quot;\\&quot;;#,##0\\-\\ &quot;\\&quot;")
                || pattern.equals("#,##0_-\\ &quot;\\&quot;;[Red]#,##0\\-\\ &quot;\\&quot;")) {
                // Rounds to whole units before grouping.
                String scaled = bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                df.applyPattern("#,##0");
                String formatted = df.format(Double.parseDouble(scaled));
                
                if (pattern.equals("#,##0_-\\ &quot;\\&quot;;#,##0\\-\\ &quot;\\&quot;")) {
                    return isPositive ? formatted + "" : formatted + "";
                }
                return formatted + "";
            }
            
            // Currency patterns not recognised above are formatted with two decimals and grouping;
            // the checks below only choose where the sign and dollar sign go around that text.
            String scaled = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            df.applyPattern("#,##0.00");
            result = df.format(Double.parseDouble(scaled));
            
            // With either of these patterns, -5 gives -$5.00.
            if (pattern.equals("&quot;$&quot;#,##0.00") || pattern.equals("&quot;$&quot;#,##0.00;\\-&quot;$&quot;#,##0.00")) {
                return isPositive ? "$" + result : "-$" + result;
            }
            // In the [Red] form the sign is dropped, and the colour itself is not represented in
            // the text.
            if (pattern.equals("&quot;$&quot;#,##0.00;[Red]&quot;$&quot;#,##0.00")) {
                return "$" + result;
            }
            if (pattern.equals("&quot;$&quot;#,##0.00_);\\(&quot;$&quot;#,##0.00\\)")
                || pattern.equals("&quot;$&quot;#,##0.00_);[Red]\\(&quot;$&quot;#,##0.00\\)")
                || pattern.equals("\\$#,##0.00_);[Red]\\(\\$#,##0.00\\)")
                || pattern.equals("_(&quot;$&quot;* #,##0.00_);_(&quot;$&quot;* \\(#,##0.00\\);_(&quot;$&quot;* &quot;-&quot;??_);_(@_)")) {
                // Parenthesised and accounting forms show negatives as ($5.00).
                return isPositive ? "$" + result : "($" + result + ")";
            }
            if (pattern.equals("#,##0.00_-\\ &quot;\\&quot;;#,##0.00\\-\\ &quot;\\&quot;")
                || pattern.equals("&quot;\u00c2\u00a5&quot;#,##0.00")) {
                return isPositive ? result + "" : result + "";
            }
            if (pattern.equals("#,##0.00_-\\ &quot;\\&quot;;[Red]#,##0.00\\-\\ &quot;\\&quot;")) {
                return result + "";
            }
        }
        
        // Percentage formatting
        if (pattern.equals("0%")) {
            // "0%" is checked for every valueType. The value is rounded to 2 places and
            // DecimalFormat then multiplies it by 100, so 0.125 becomes 0.13 and prints 13%.
            String scaled = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            df.applyPattern("0%");
            String formatted = df.format(Double.parseDouble(scaled));
            return isPositive ? formatted : "-" + formatted;
        }
        
        if (valueType.equals("Percentage")) {
            int[] decimalPlaces = new int[1];
            if (parsePercentPattern(pattern, decimalPlaces)) {
                // Rounds to the places reported by parsePercentPattern and lets DecimalFormat
                // apply the pattern itself, including the multiplication by 100.
                String scaled = bd.setScale(decimalPlaces[0], BigDecimal.ROUND_HALF_UP).toString();
                df.applyPattern(pattern);
                String formatted = df.format(Double.parseDouble(scaled));
                return isPositive ? formatted : "-" + formatted;
            }
        }
        
        if (pattern.equals("")) {
            df.applyPattern("");
            return df.format(Double.parseDouble(value));
        }
        
        if (pattern.equals("")) {
            df.applyPattern("");
            return df.format(Double.parseDouble(value));
        }
        
        // Special formats
        if (valueType.equals("Special")) {
            String leading = "";
            String trailing = "";
            String intPart = "";
            // Every Special branch starts from the value rounded to a whole number and written as
            // plain digits.
            result = bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
            
            // Zero-pads to at least five digits, so 123 gives 00123, while 1234567 keeps all seven
            // digits.
            if (pattern.equals("00000")) {
                df.applyPattern("00000");
                String formatted = df.format(Double.parseDouble(result));
                return isPositive ? formatted : "-" + formatted;
            }
            
            if (pattern.equals("")) {
                df.applyPattern("00000");
                String formatted = df.format(Double.parseDouble(result));
                // headDigits is all but the last four characters of the padded text, and it is
                // reformatted with "00000": 12345678 gives head 1234, padded to 01234, and tail
                // 5678.
                String headDigits = formatted.substring(0, formatted.length() - 4);
                String lastFour = formatted.substring(formatted.length() - 4, formatted.length());
                String headFormatted = df.format(Double.parseDouble(headDigits));
                return isPositive ? headFormatted + "-" + lastFour : "-" + headFormatted + "-" + lastFour;
            }
            
            if (pattern.equals("")) {
                df.applyPattern("00000");
                String formatted = df.format(Double.parseDouble(result));
                String lastFour = formatted.substring(formatted.length() - 4, formatted.length());
                String headFormatted = df.format(Double.parseDouble(formatted.substring(0, formatted.length() - 4)));
                // The padded head is split again into all but its last two digits and those two
                // digits, giving three dash-separated groups.
                String firstGroup = headFormatted.substring(0, headFormatted.length() - 2);
                String middleGroup = headFormatted.substring(headFormatted.length() - 2, headFormatted.length());
                return isPositive ? firstGroup + "-" + middleGroup + "-" + lastFour : "-" + firstGroup + "-" + middleGroup + "-" + lastFour;
            }
            
            if (pattern.equals("")) {
                // Numbers longer than four digits split into the last four digits and a head. A
                // head longer than three digits splits again into a bracketed leading group and
                // three middle digits, so 1234567890 gives (123)456-7890. Shorter numbers are
                // returned whole behind a dash.
                if (result.length() > 4) {
                    String lastFour = result.substring(result.length() - 4, result.length());
                    String headDigits = result.substring(0, result.length() - 4);
                    if (headDigits.length() > 3) {
                        String middleGroup = headDigits.substring(headDigits.length() - 3, headDigits.length());
                        String firstGroup = headDigits.substring(0, headDigits.length() - 3);
                        return isPositive ? "(" + firstGroup + ")" + middleGroup + "-" + lastFour : "-" + firstGroup + middleGroup + "-" + lastFour;
                    }
                    return isPositive ? headDigits + "-" + lastFour : "-" + headDigits + "-" + lastFour;
                }
                return isPositive ? "-" + result : "--" + result;
            }
        }
        
        // Fraction formatting
        if (valueType.equals("Fraction")) {
            int[] numerator = new int[1];
            int[] denominator = new int[1];
            
            // value is already unsigned here, so numVal is non-negative: wholePart is the
            // truncated integer and fracPart flags any remainder.
            double numVal = Double.parseDouble(value);
            int wholePart = (int)numVal;
            int fracPart = (numVal - wholePart != 0) ? 1 : 0;
            
            // The sign comes first, then the whole part only if it is above 0; a value below 1
            // shows just the fraction.
            if (!isPositive) {
                result += "-";
            }
            
            if (wholePart > 0) {
                result += wholePart;
            }
            
            // "# ?/?" tries every denominator from 2 to 9 (the two-digit form goes up to 99) and
            // stops at the first exact hit: for 0.75 the search ends on 3/4 with zero error at
            // denominator 4.
            if (pattern.equals("# ?/?")) {
                if (fracPart == 1) {
                    findFractionApprox(numVal - wholePart, numerator, denominator, 9, false);
                    // A best numerator of 0 means the fraction rounds away, so only the whole
                    // part, or 0, is printed: 0.01 with this pattern gives 0.
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    // searchFraction puts the count of parts in denominator[0] and the denominator
                    // in numerator[0], so this prints count/denominator, for example 3/4.
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
            
            if (pattern.equals("# ??/??")) {
                if (fracPart == 1) {
                    findFractionApprox(numVal - wholePart, numerator, denominator, 99, false);
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
            
            if (pattern.equals("")) {
                if (fracPart == 1) {
                    findFractionApprox(numVal - wholePart, numerator, denominator, 999, false);
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
            
            if (pattern.equals("")) {
                if (fracPart == 1) {
                    // These forms search a single fixed denominator (2 here, and 4, 8, 16, 10 and
                    // 100 below), so 0.3 searched with 4 gives 1/4.
                    findFractionApprox(numVal - wholePart, numerator, denominator, 2, true);
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
            
            if (pattern.equals("")) {
                if (fracPart == 1) {
                    findFractionApprox(numVal - wholePart, numerator, denominator, 4, true);
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
            
            if (pattern.equals("")) {
                if (fracPart == 1) {
                    findFractionApprox(numVal - wholePart, numerator, denominator, 8, true);
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
            
            if (pattern.equals("")) {
                if (fracPart == 1) {
                    findFractionApprox(numVal - wholePart, numerator, denominator, 16, true);
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
            
            if (pattern.equals("")) {
                if (fracPart == 1) {
                    findFractionApprox(numVal - wholePart, numerator, denominator, 10, true);
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
            
            if (pattern.equals("")) {
                if (fracPart == 1) {
                    findFractionApprox(numVal - wholePart, numerator, denominator, 100, true);
                    if (denominator[0] == 0) {
                        return result.equals("") ? "0" : result;
                    }
                    return result + denominator[0] + "" + "/" + numerator[0];
                } else {
                    return result.equals("") ? "0" : result;
                }
            }
        }
        
        // Date/Time formatting
        if (valueType.equals("Date&Time")) {
            // Dates go to formatDateValue with the already unsigned value text and the 1904 flag.
            return formatDateValue(value, pattern, use1904);
        }
        
        // Patterns that no branch recognises return value as it stands at this point.
        return value;
    }
    
    /**
     * Format date/time value according to pattern.
     */
    private static String formatDateValue(String value, String pattern, boolean use1904) {
        // Month names
        String[] monthNames = MONTH_NAMES;
        String[] monthAbbr = MONTH_ABBREVIATIONS;
        String[] dayNames = DAY_NAMES;
        
        int day = 0;
        int month = 0;
        int year = 0;
        int hour12 = 0;
        int hour24 = 0;
        int minute = 0;
        int second = 0;
        int dayOfWeek = 0;
        String amPm = "";
        
        double[] numValue = new double[1];
        numValue[0] = 0.0;
        
        // The serial must parse as a double and must convert through ValueConverter.convertToDate;
        // if either step fails, value is returned as given.
        if (!tryParseDouble(value, numValue)) {
            return value;
        }
        
        // dateResult is an out-parameter whose first slot convertToDate fills.
        Date[] dateResult = new Date[1];
        dateResult[0] = new Date();
        boolean success = ValueConverter.convertToDate(Double.valueOf(numValue[0]), dateResult, use1904, false);
        if (!success) {
            return value;
        }
        
        // Calendar.getInstance() reads the fields in the JVM default time zone and locale.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateResult[0]);
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1; month then runs 1 to 12 and indexes the name
        // arrays as month - 1.
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);
        // Calendar.HOUR is 0 at noon and at midnight; mapping 0 to 12 gives the 1 to 12 clock
        // face.
        hour12 = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
        hour24 = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, which matches DAY_NAMES at dayOfWeek
        // - 1.
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        amPm = (cal.get(Calendar.AM_PM) == Calendar.AM) ? "" : "";
        
        // Apply date format patterns
        if (pattern.equals("m/d/yyyy") || pattern.equals("m/d/yyyy;@")) {
            // Month and day are not padded and the year is printed in full: month 3, day 7 gives
            // "3/7/" followed by the year.
            return month + "/" + day + "/" + year;
        }
        
        if (pattern.equals("")) {
            return month + "/" + day;
        }
        
        if (pattern.equals("")) {
            String yearStr = year + "";
            // The two-digit year is the last two characters of the year's decimal text; the later
            // branches take it the same way.
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            return month + "/" + day + "/" + shortYear;
        }
        
        if (pattern.equals("")) {
            String dayName = dayNames[dayOfWeek - 1];
            String monthName = monthNames[month - 1];
            String dayStr = day + "";
            // Days below 10 get a leading zero here, while the month is written as its full name.
            if (dayStr.length() < 2) {
                dayStr = "0" + dayStr;
            }
            return dayName + "," + monthName + " " + dayStr + "," + year;
        }
        
        if (pattern.equals("")) {
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            String monthStr = month + "";
            String dayStr = day + "";
            if (monthStr.length() < 2) {
                monthStr = "0" + monthStr;
            }
            if (dayStr.length() < 2) {
                dayStr = "0" + dayStr;
            }
            return monthStr + "/" + dayStr + "/" + shortYear;
        }
        
        // These three pattern spellings, with and without a locale prefix, give the same day-month
        // text, taken from MONTH_ABBREVIATIONS at month - 1.
        if (pattern.equals("[$-409]d\\-mmm;@") || pattern.equals("d-mmm") || pattern.equals("[$-40C]d\\-mmm;@")) {
            String monthAbbrStr = monthAbbr[month - 1];
            return day + "-" + monthAbbrStr;
        }
        
        if (pattern.equals("[$-409]d\\-mmm\\-yy;@") || pattern.equals("d-mmm-yy")) {
            String monthAbbrStr = monthAbbr[month - 1];
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            return day + "-" + monthAbbrStr + "-" + shortYear;
        }
        
        // Of the day-month-year variants, only this one zero-pads the day.
        if (pattern.equals("[$-409]dd\\-mmm\\-yy;@")) {
            String monthAbbrStr = monthAbbr[month - 1];
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            String dayStr = day + "";
            if (dayStr.length() < 2) {
                dayStr = "0" + dayStr;
            }
            return dayStr + "-" + monthAbbrStr + "-" + shortYear;
        }
        
        if (pattern.equals("[$-409]mmm\\-yy;@") || pattern.equals("mmm-yy")) {
            String monthAbbrStr = monthAbbr[month - 1];
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            return monthAbbrStr + "-" + shortYear;
        }
        
        if (pattern.equals("")) {
            String monthName = monthNames[month - 1];
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            return monthName + "-" + shortYear;
        }
        
        if (pattern.equals("")) {
            String monthName = monthNames[month - 1];
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            return monthName + " " + day + ", " + shortYear;
        }
        
        if (pattern.equals("")) {
            return monthAbbr[month - 1].substring(0, 1);
        }
        
        if (pattern.equals("")) {
            String initial = monthAbbr[month - 1].substring(0, 1);
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            return initial + "-" + shortYear;
        }
        
        if (pattern.equals("[$-409]d\\-mmm\\-yyyy;@")) {
            String monthAbbrStr = monthAbbr[month - 1];
            return day + "-" + monthAbbrStr + "-" + year;
        }
        
        if (pattern.equals("")) {
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            // Minutes are padded to two digits but hours are not, in both the 12-hour and 24-hour
            // forms.
            return month + "/" + day + "/" + shortYear + " " + hour12 + ":" + minuteStr + " " + amPm;
        }
        
        if (pattern.equals("")) {
            String yearStr = year + "";
            String shortYear = yearStr.substring(yearStr.length() - 2, yearStr.length());
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            return month + "/" + day + "/" + shortYear + " " + hour24 + ":" + minuteStr;
        }
        
        if (pattern.equals("")) {
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            return month + "/" + day + "/" + year + " " + hour24 + ":" + minuteStr;
        }
        
        if (pattern.equals("") || pattern.equals("")) {
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            return hour12 + ":" + minuteStr + " " + amPm;
        }
        
        if (pattern.equals("") || pattern.equals("")) {
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            String secondStr = second + "";
            if (secondStr.length() < 2) {
                secondStr = "0" + secondStr;
            }
            return hour24 + ":" + minuteStr + ":" + secondStr;
        }
        
        if (pattern.equals("") || pattern.equals("")) {
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            return hour24 + ":" + minuteStr;
        }
        
        if (pattern.equals("") || pattern.equals("") || pattern.equals("")) {
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            String secondStr = second + "";
            if (secondStr.length() < 2) {
                secondStr = "0" + secondStr;
            }
            return hour12 + ":" + minuteStr + ":" + secondStr + " " + amPm;
        }
        
        if (pattern.equals("")) {
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            String secondStr = second + "";
            if (secondStr.length() < 2) {
                secondStr = "0" + secondStr;
            }
            return minuteStr + ":" + secondStr + ".0";
        }
        
        if (pattern.equals("") || pattern.equals("")) {
            String minuteStr = minute + "";
            if (minuteStr.length() < 2) {
                minuteStr = "0" + minuteStr;
            }
            String secondStr = second + "";
            if (secondStr.length() < 2) {
                secondStr = "0" + secondStr;
            }
            // Elapsed hours: hour of day plus whole days
            int totalHours = hour24 + (int) numValue[0] * 24;
            // The cast binds before the multiplication, so only whole days count: a serial of 1.5
            // with hour24 at 12 gives 1*24+12 = 36 hours.
            return totalHours + ":" + minuteStr + ":" + secondStr;
        }
        
        // Unrecognised date patterns return the serial text unchanged.
        return value;
    }
    
    /**
     * Find fraction approximation.
     */
    private static void findFractionApprox(double target, int[] numerator, int[] denominator, int maxDenom, boolean allowExact) {
        // bestError starts at 1.0. Every candidate k/d with 0 <= k < d lies within 1 of a target
        // in [0,1), so the first candidate tried always replaces it.
        double[] bestError = new double[1];
        bestError[0] = 0.0;
        bestError[0] = 1.0;
        
        // With allowExact set, only the single denominator maxDenom is searched. Otherwise every
        // denominator from 2 to maxDenom is tried with a shared bestError, so a later denominator
        // wins only with a strictly smaller error and ties keep the smaller denominator.
        if (allowExact) {
            searchFraction(target, bestError, maxDenom, 0, maxDenom - 1, numerator, denominator);
        } else {
            for (int i = 2; i <= maxDenom; i++) {
                searchFraction(target, bestError, i, 0, i - 1, numerator, denominator);
                // A zero error marks an exact match, and the search over larger denominators ends
                // there.
                if (bestError[0] == 0.0) {
                    return;
                }
            }
        }
    }
    
    /**
     * Binary search for fraction approximation.
     */
    private static void searchFraction(double target, double[] bestError, int denom, int numMin, int numMax, int[] numerator, int[] denominator) {
        // Searches numerators numMin to numMax over a fixed denom by bisection: both ends and the
        // midpoint are scored against target, then the half holding target is searched. Results go
        // out by crossed names: denominator[0] receives the numerator and numerator[0] the
        // denominator.
        double error = Math.abs((double)numMin / denom - target);
        if (error < bestError[0]) {
            bestError[0] = error;
            denominator[0] = numMin;
            numerator[0] = denom;
        }
        
        error = Math.abs((double)numMax / denom - target);
        if (error < bestError[0]) {
            bestError[0] = error;
            denominator[0] = numMax;
            numerator[0] = denom;
        }
        
        // Stops when the range holds one or two numerators, since both ends have just been scored.
        if (numMin == numMax || numMin + 1 == numMax) {
            return;
        }
        
        // For target 0.3 and denom 4: the ends 0/4 (error 0.3) and 3/4 (0.45) are scored, and the
        // midpoint 1/4 (0.05) becomes best. diff is negative, so 1 to 3 is searched, where 2/4
        // (0.2) is worse, and the range 1 to 2 then ends the recursion with 1/4.
        int numMid = (numMin + numMax) / 2;
        error = Math.abs((double)numMid / denom - target);
        if (error < bestError[0]) {
            bestError[0] = error;
            numerator[0] = denom;
            denominator[0] = numMid;
        }
        
        // The sign of diff shows which side of target the midpoint lies on: negative means the
        // midpoint is too small, so the upper half is searched next.
        double diff = (double)numMid / denom - target;
        
        // An exact midpoint sets bestError to 0, which findFractionApprox takes as its signal to
        // stop trying further denominators.
        if (diff == 0.0) {
            denominator[0] = numMid;
            numerator[0] = denom;
            bestError[0] = diff;
            return;
        }
        
        // Recursive search
        int newMin = (diff < 0.0) ? numMid : numMin;
        int newMax = (diff < 0.0) ? numMax : numMid;
        searchFraction(target, bestError, denom, newMin, newMax, numerator, denominator);
    }
    
    /**
     * Check if string is numeric.
     */
    public static boolean isNumeric(String value) {
        // Anything Double.parseDouble accepts counts as numeric, including surrounding whitespace,
        // "NaN", "Infinity" and a trailing d or f; the parsed value itself is discarded.
        double[] result = new double[1];
        return tryParseDouble(value, result);
    }
    
    /**
     * Parse date string to serial number.
     */
    public static boolean parseDateToSerial(String value, double[] serialNumber, boolean use1904) {
        // Returns false when parseDate finds no date. Otherwise it passes the date and the output
        // array to ValueConverter.toSerialNumber and returns that method's answer.
        Date date = parseDate(value);
        if (date == null) {
            return false;
        }
        return ValueConverter.toSerialNumber(date, serialNumber, use1904);
    }
    
    /**
     * Try parsing string to double.
     */
    public static boolean tryParseDouble(String value, double[] result) {
        // result[0] is written only on success. Catching Exception also turns a null value into
        // false, since Double.parseDouble(null) throws NullPointerException.
        try {
            result[0] = Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Parse date string.
     */
    public static Date parseDate(String value) {
        Date date = null;
        
        try {
            // DateParser.parse is tried first, and the fixed formats are used only when it throws;
            // a null returned by DateParser.parse is passed back as is.
            date = DateParser.parse(value);
        } catch (Exception e) {
            // Try common formats
            String[] formats = {
                "M/d/yyyy",
                "MM/dd/yyyy",
                "MM/dd/yyyy HH:mm:ss",
                "M/d/yyyy HH:mm:ss"
            };
            
            // The formats are tried in order with the default locale and time zone.
            // SimpleDateFormat.parse(String) accepts a match at the start of the text, so
            // "M/d/yyyy" already succeeds on text that has a time after the date, and the time is
            // then not read. If every format fails, the result is null.
            for (int i = 0; i < formats.length; i++) {
                SimpleDateFormat sdf = new SimpleDateFormat(formats[i]);
                try {
                    date = sdf.parse(value);
                    if (date != null) {
                        return date;
                    }
                } catch (ParseException ex) {
                    // Try next format
                }
            }
        }
        
        return date;
    }
    
    /**
     * Measure character width for font.
     * Uses TextMeasurer, falling back to the width tables.
     */
    public static int measureCharWidth(String fontName, int charIndex, int renderWidth) {
        // Measure with TextMeasurer
        try {
            // Any exception from TextMeasurer, runtime ones included, switches to the table
            // estimate.
            return TextMeasurer.measureCharWidth(fontName, charIndex, renderWidth);
        } catch (Exception e) {
            // Fallback to estimation if measurement fails
            return estimateCharWidth(fontName, charIndex, renderWidth);
        }
    }
    
    /**
     * Estimate character width using table lookup.
     * Used as fallback when TextMeasurer fails.
     */
    public static int estimateCharWidth(String fontName, int charIndex, int renderWidth) {
        // Picks a width table by exact font-name match and uses DEFAULT_CHAR_WIDTHS when no name
        // matches; the secondary name is compared before the primary one.
        int[] widthTable = DEFAULT_CHAR_WIDTHS;
        
        if (fontName.equals(FONT_NAME_SECONDARY)) {
            widthTable = SECONDARY_FONT_CHAR_WIDTHS;
        } else if (fontName.equals(FONT_NAME_PRIMARY)) {
            widthTable = PRIMARY_FONT_CHAR_WIDTHS;
        } else if (fontName.equals("Arial")) {
            widthTable = ARIAL_CHAR_WIDTHS;
        }
        
        // A negative index measures 0.
        if (charIndex < 0) {
            return 0;
        }
        
        int baseWidth;
        // Each width table holds 101 entries, so an index above 100 is extrapolated from the last
        // entry at half a unit per extra step: index 110 gives table[100] + 5.
        if (charIndex > 100) {
            baseWidth = widthTable[100] + (charIndex - 100) / 2;
        } else {
            baseWidth = widthTable[charIndex];
        }
        
        // Scales the table value by renderWidth/96 and truncates: a base of 20 gives 10 at
        // renderWidth 48 and 15 at 72.
        return (int)((double)baseWidth * renderWidth / 96.0);
    }
    
    /**
     * Estimate glyph height using table data.
     */
    public static int estimateGlyphHeight(String fontName, int charIndex, int renderWidth) {
        // Chooses a height table by font name the same way estimateCharWidth chooses a width
        // table.
        int[] heightTable = DEFAULT_GLYPH_HEIGHTS;
        
        if (fontName.equals(FONT_NAME_SECONDARY)) {
            heightTable = SECONDARY_FONT_GLYPH_HEIGHTS;
        } else if (fontName.equals(FONT_NAME_PRIMARY)) {
            heightTable = PRIMARY_FONT_GLYPH_HEIGHTS;
        } else if (fontName.equals("Arial")) {
            heightTable = ARIAL_GLYPH_HEIGHTS;
        }
        
        if (charIndex < 0) {
            return 0;
        }
        
        int baseHeight;
        if (charIndex > 100) {
            // Above index 100 the height grows by a full unit per step, rather than the half unit
            // used for widths.
            baseHeight = heightTable[100] + (charIndex - 100);
        } else {
            baseHeight = heightTable[charIndex];
        }
        
        // Uses the same renderWidth/96 scaling and truncation as the width estimate.
        return (int)((double)baseHeight * renderWidth / 96.0);
    }
    
    /**
     * Measure string width for font.
     * Uses TextMeasurer, falling back to the width tables.
     */
    public static int measureStringWidth(String fontName, int charIndex, int renderWidth, String text) {
        // Measure with TextMeasurer
        try {
            // If measurement fails, the estimate is the text length times the width of one
            // character at charIndex, so every character counts the same.
            return TextMeasurer.measureStringWidth(fontName, charIndex, renderWidth, text);
        } catch (Exception e) {
            // Fallback to estimation if measurement fails
            return text.length() * estimateCharWidth(fontName, charIndex, renderWidth);
        }
    }
    
    /**
     * Measure string height for font.
     * Uses TextMeasurer, falling back to the height tables.
     */
    public static int measureStringHeight(String fontName, int charIndex, int renderWidth, String text) {
        // Measure with TextMeasurer
        try {
            // If measurement fails, the height is a single-glyph estimate and does not depend on
            // the text.
            return TextMeasurer.measureStringHeight(fontName, charIndex, renderWidth, text);
        } catch (Exception e) {
            // Fallback to estimation if measurement fails
            return estimateGlyphHeight(fontName, charIndex, renderWidth);
        }
    }
    
    /**
     * Escape XML special characters.
     */
    public static String escapeXml(String value) {
        // Each character is handled once, so an existing "&amp;" in the input becomes "&amp;amp;";
        // all five predefined XML entities are produced, the apostrophe included.
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Unescape XML entities.
     */
    public static String unescapeXml(String value) {
        // Scans in two states: outside an entity, characters are copied; '&' starts collecting a
        // name up to ';', and the name is then replaced by its character, so "a&lt;b" gives "a<b".
        StringBuffer result = new StringBuffer();
        StringBuffer entity = new StringBuffer();
        boolean inEntity = false;
        
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String entityName = entity.toString();
            
            if (inEntity) {
                if (c == ';') {
                    // Entity end
                    if (StringUtils.equalsName(entityName, "lt")) {
                        result.append('<');
                    } else if (StringUtils.equalsName(entityName, "gt")) {
                        result.append('>');
                    } else if (StringUtils.equalsName(entityName, "apos")) {
                        result.append('\'');
                    } else if (StringUtils.equalsName(entityName, "quot")) {
                        result.append('"');
                    } else if (StringUtils.equalsName(entityName, "amp")) {
                        result.append('&');
                    } else if (entityName.startsWith("#")) {
                        // Numeric references are read as hex after "#x" or as decimal after "#",
                        // and appendCodePoint writes characters outside the BMP as surrogate
                        // pairs; "#x41" and "#65" both give A. A malformed number throws
                        // NumberFormatException out of this method.
                        result.appendCodePoint(entityName.startsWith("#x") ? Integer.parseInt(entityName.substring(2), 16) : Integer.parseInt(entityName.substring(1)));
                    }
                    // An unrecognised name produces no output, and its '&' and ';' are dropped
                    // with it.
                    inEntity = false;
                    entity.setLength(0);
                } else {
                    entity.append(c);
                }
            } else {
                if (c == '&') {
                    inEntity = true;
                } else {
                    result.append(c);
                }
            }
        }
        
        // Handle incomplete entity
        if (entity.length() > 0) {
            // The collected name is appended without its '&', so "a&b" ends up as "ab".
            result.append(entity);
        }
        
        return result.toString();
    }
    
    /**
     * Helper to pack two ints into long.
     */
    public static long packIntPair(int high, int low) {
        // Uses the same layout as parseCellAddress: high goes in the upper 32 bits, and low is
        // masked so a negative low does not fill the upper half, so packIntPair(1, -1) is
        // 0x1FFFFFFFF.
        return ((long)high << 32) | (low & 0xFFFFFFFFL);
    }
}
