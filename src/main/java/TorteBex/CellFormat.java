package TorteBex;

/**
 * The non-border part of a cell style: number format, font, fill and alignment. Each setter marks
 * its property in flags (0 means the format changes nothing).
 */
public class CellFormat implements Cloneable {
    /**
     * The color string with every part empty; color setters store it in place of null.
     */
    static final String NO_COLOR = "auto=;indexed=;rgb=;tint=;theme=";
    /**
     * One shared instance; calling its setters changes it for every holder.
     */
    public static final CellFormat DEFAULT = new CellFormat();

    /**
     * Bits: 0 horizontal, 1 vertical, 2 number format, 3 font name, 4 size, 5 style, 6 effect, 7
     * background, 8 foreground, 10 wrap, 11 rotation, 12 font color, 13 underline, 14 fill
     * pattern, 15 EXTRA.
     */
    public int flags;
    private String numberFormat = "";
    private String fontName = "Calibri";
    private double fontSize = 11.0;
    private int fontStyle;
    private int fontEffect;
    private String fontColor = NO_COLOR;
    private int underline;
    private String backgroundColor = NO_COLOR;
    private String foregroundColor = NO_COLOR;
    private String fillPattern = "none";
    private boolean wrapText;
    private int textRotation;
    private int horizontalAlignment;
    private int verticalAlignment;
    /** The flag of the properties below, which no part of the styles part (StyleSheet.addStyle) takes. */
    static final int EXTRA = 1 << 15;
    // Kept with the cell while the workbook is open; the styles part does not carry them.
    private String fontFamily = "";
    private String fontScheme = "";
    private String locale = "";
    private String prefix = "";
    private int indent;
    private int shadow;
    private int diagonalBorder;
    private boolean diagonalUp;
    /**
     * Cells start locked; the false default of the other booleans does not apply here.
     */
    private boolean locked = true;

    /**
     * A shallow clone; every field is a primitive or an immutable String, so the copy changes
     * independently, flags included.
     */
    public CellFormat copy() {
        try {
            return (CellFormat) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares only the styles-part properties; flags and the EXTRA properties are ignored, so
     * formats differing only in indent or locked count as the same.
     */
    public boolean isSameAs(CellFormat o) {
        return o != null && numberFormat.equals(o.numberFormat) && fontName.equals(o.fontName) && fontSize == o.fontSize
            && fontStyle == o.fontStyle && fontEffect == o.fontEffect && fontColor.equals(o.fontColor)
            && underline == o.underline && backgroundColor.equals(o.backgroundColor)
            && foregroundColor.equals(o.foregroundColor) && fillPattern.equals(o.fillPattern) && wrapText == o.wrapText
            && textRotation == o.textRotation && horizontalAlignment == o.horizontalAlignment
            && verticalAlignment == o.verticalAlignment;
    }

    /**
     * Null becomes "", so the equals calls in isSameAs never meet null.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    public String getNumberFormat() { return numberFormat; }
    /**
     * Each setter marks its bit even when the value is unchanged, so setting a default still
     * counts as a change.
     */
    public void setNumberFormat(String v) { numberFormat = text(v); flags |= 1 << 2; }
    public String getFontName() { return fontName; }
    public void setFontName(String v) { fontName = text(v); flags |= 1 << 3; }
    public double getFontSize() { return fontSize; }
    public void setFontSize(double v) { fontSize = v; flags |= 1 << 4; }
    public int getFontStyle() { return fontStyle; }
    public void setFontStyle(int v) { fontStyle = v; flags |= 1 << 5; }
    public int getFontEffect() { return fontEffect; }
    public void setFontEffect(int v) { fontEffect = v; flags |= 1 << 6; }
    public String getFontColor() { return fontColor; }
    public void setFontColor(String v) { fontColor = v == null ? NO_COLOR : v; flags |= 1 << 12; }
    public int getUnderline() { return underline; }
    public void setUnderline(int v) { underline = v; flags |= 1 << 13; }
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String v) { backgroundColor = v == null ? NO_COLOR : v; flags |= 1 << 7; }
    public String getForegroundColor() { return foregroundColor; }
    public void setForegroundColor(String v) { foregroundColor = v == null ? NO_COLOR : v; flags |= 1 << 8; }
    public String getFillPattern() { return fillPattern; }
    /**
     * Null or empty becomes "none", the same as the initial value.
     */
    public void setFillPattern(String v) { fillPattern = v == null || v.length() == 0 ? "none" : v; flags |= 1 << 14; }
    public boolean isWrapText() { return wrapText; }
    public void setWrapText(boolean v) { wrapText = v; flags |= 1 << 10; }
    public int getTextRotation() { return textRotation; }
    public void setTextRotation(int v) { textRotation = v; flags |= 1 << 11; }
    public int getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(int v) { horizontalAlignment = v; flags |= 1; }
    public int getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(int v) { verticalAlignment = v; flags |= 1 << 1; }

    public String getFontFamily() { return fontFamily; }
    /**
     * All these setters share the one EXTRA bit, so flags cannot tell which of them was changed.
     */
    public void setFontFamily(String v) { fontFamily = text(v); flags |= EXTRA; }
    public String getFontScheme() { return fontScheme; }
    public void setFontScheme(String v) { fontScheme = text(v); flags |= EXTRA; }
    public String getLocale() { return locale; }
    public void setLocale(String v) { locale = text(v); flags |= EXTRA; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String v) { prefix = text(v); flags |= EXTRA; }
    public int getIndent() { return indent; }
    public void setIndent(int v) { indent = v; flags |= EXTRA; }
    public int getShadow() { return shadow; }
    public void setShadow(int v) { shadow = v; flags |= EXTRA; }
    public int getDiagonalBorder() { return diagonalBorder; }
    public void setDiagonalBorder(int v) { diagonalBorder = v; flags |= EXTRA; }
    public boolean isDiagonalUp() { return diagonalUp; }
    public void setDiagonalUp(boolean v) { diagonalUp = v; flags |= EXTRA; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean v) { locked = v; flags |= EXTRA; }
}
