package TorteBex;

/**
 * A cell style: a CellFormat (number format, font, fill, alignment) and a BorderFormat.
 */
public class Style {
    /**
     * One shared instance. Its setters change its parts in place.
     */
    public static final Style DEFAULT = new Style();

    private CellFormat cellFormat;
    private BorderFormat borderFormat;

    public Style() {
        this(null, null);
    }

    /** Shares the given parts; a null part is replaced by an empty one. */
    public Style(CellFormat cf, BorderFormat bf) {
        cellFormat = cf == null ? new CellFormat() : cf;
        borderFormat = bf == null ? new BorderFormat() : bf;
    }

    public CellFormat getCellFormat() { return cellFormat; }
    public BorderFormat getBorderFormat() { return borderFormat; }

    /**
     * Unlike the constructor, which shares the parts it is given, this builds the new style from
     * their copy() results.
     */
    public Style copy() {
        return new Style(cellFormat.copy(), borderFormat.copy());
    }

    /**
     * Compares the parts, not identity. Returns false for null.
     */
    public boolean isSameAs(Style o) {
        return o != null && cellFormat.isSameAs(o.cellFormat) && borderFormat.isSameAs(o.borderFormat);
    }

    /**
     * One mask, made by OR-ing the cell-format flags with the border flags.
     */
    public int getModifiedFlags() {
        return cellFormat.flags | borderFormat.modifiedFlags();
    }

    /**
     * The cell-format accessors forward to cellFormat unchanged.
     */
    public String getNumberFormat() { return cellFormat.getNumberFormat(); }
    public void setNumberFormat(String v) { cellFormat.setNumberFormat(v); }
    public String getFontName() { return cellFormat.getFontName(); }
    public void setFontName(String v) { cellFormat.setFontName(v); }
    public double getFontSize() { return cellFormat.getFontSize(); }
    public void setFontSize(double v) { cellFormat.setFontSize(v); }
    public int getFontStyle() { return cellFormat.getFontStyle(); }
    public void setFontStyle(int v) { cellFormat.setFontStyle(v); }
    public int getFontEffect() { return cellFormat.getFontEffect(); }
    public void setFontEffect(int v) { cellFormat.setFontEffect(v); }
    public String getFontColor() { return cellFormat.getFontColor(); }
    public void setFontColor(String v) { cellFormat.setFontColor(v); }
    public int getUnderline() { return cellFormat.getUnderline(); }
    public void setUnderline(int v) { cellFormat.setUnderline(v); }
    public String getBackgroundColor() { return cellFormat.getBackgroundColor(); }
    public void setBackgroundColor(String v) { cellFormat.setBackgroundColor(v); }
    public String getForegroundColor() { return cellFormat.getForegroundColor(); }
    public void setForegroundColor(String v) { cellFormat.setForegroundColor(v); }
    public String getFillPattern() { return cellFormat.getFillPattern(); }
    public void setFillPattern(String v) { cellFormat.setFillPattern(v); }
    public boolean isWrapText() { return cellFormat.isWrapText(); }
    public void setWrapText(boolean v) { cellFormat.setWrapText(v); }
    public int getTextRotation() { return cellFormat.getTextRotation(); }
    public void setTextRotation(int v) { cellFormat.setTextRotation(v); }
    public int getHorizontalAlignment() { return cellFormat.getHorizontalAlignment(); }
    public void setHorizontalAlignment(int v) { cellFormat.setHorizontalAlignment(v); }
    public int getVerticalAlignment() { return cellFormat.getVerticalAlignment(); }
    public void setVerticalAlignment(int v) { cellFormat.setVerticalAlignment(v); }

    /**
     * The border accessors work on the fields directly, and every setter also raises bit 512 in
     * the border flags. The style values are kept in the width fields.
     */
    public int getLeftBorderStyle() { return borderFormat.leftWidth; }
    public void setLeftBorderStyle(int v) { borderFormat.leftWidth = v; borderFormat.flags |= 512; }
    public int getRightBorderStyle() { return borderFormat.rightWidth; }
    public void setRightBorderStyle(int v) { borderFormat.rightWidth = v; borderFormat.flags |= 512; }
    public int getTopBorderStyle() { return borderFormat.topWidth; }
    public void setTopBorderStyle(int v) { borderFormat.topWidth = v; borderFormat.flags |= 512; }
    public int getBottomBorderStyle() { return borderFormat.bottomWidth; }
    public void setBottomBorderStyle(int v) { borderFormat.bottomWidth = v; borderFormat.flags |= 512; }
    public String getLeftBorderColor() { return borderFormat.leftColor; }
    public void setLeftBorderColor(String v) { borderFormat.leftColor = v; borderFormat.flags |= 512; }
    public String getRightBorderColor() { return borderFormat.rightColor; }
    public void setRightBorderColor(String v) { borderFormat.rightColor = v; borderFormat.flags |= 512; }
    public String getTopBorderColor() { return borderFormat.topColor; }
    public void setTopBorderColor(String v) { borderFormat.topColor = v; borderFormat.flags |= 512; }
    public String getBottomBorderColor() { return borderFormat.bottomColor; }
    public void setBottomBorderColor(String v) { borderFormat.bottomColor = v; borderFormat.flags |= 512; }
}
