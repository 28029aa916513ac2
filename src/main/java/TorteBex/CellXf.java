package TorteBex;

/**
 * A cell format record (xf) of the styles part.
 */
public class CellXf {
    public String numFmtId = "0";
    public String fontId = "0";
    public String fillId = "0";
    public String borderId = "0";
    public String xfId = "";
    public String textRotation = "";
    public String horizontal = "";
    public String vertical = "";
    public String indent = "";
    public String relativeIndent = "";
    public String readingOrder = "";
    public String protectionXml = "";
    public String extLstXml = "";
    public boolean quotePrefix;
    public boolean pivotButton;
    public boolean applyNumberFormat;
    public boolean applyFont;
    public boolean applyFill;
    public boolean applyBorder;
    public boolean applyAlignment;
    public boolean applyProtection;
    public boolean wrapText;
    public boolean justifyLastLine;
    public boolean shrinkToFit;

    private static void flag(StringBuffer sb, String name, boolean on) {
        if (on) {
            // Written only when true, always as "1"; false leaves the attribute out.
            sb.append(' ').append(name).append("=\"1\"");
        }
    }

    private static void attr(StringBuffer sb, String name, String value) {
        // Null or empty values are left out, so "" defaults mean the attribute is absent.
        if (value != null && value.length() > 0) {
            sb.append(' ').append(name).append("=\"").append(value).append('"');
        }
    }

    public void appendXml(StringBuffer sb) {
        // The four ids are always written, "0" included.
        sb.append("<xf numFmtId=\"").append(numFmtId).append("\" fontId=\"").append(fontId).append("\" fillId=\"")
            .append(fillId).append("\" borderId=\"").append(borderId).append('"');
        attr(sb, "xfId", xfId);
        flag(sb, "quotePrefix", quotePrefix);
        flag(sb, "pivotButton", pivotButton);
        flag(sb, "applyNumberFormat", applyNumberFormat);
        flag(sb, "applyFont", applyFont);
        flag(sb, "applyFill", applyFill);
        flag(sb, "applyBorder", applyBorder);
        flag(sb, "applyAlignment", applyAlignment);
        flag(sb, "applyProtection", applyProtection);
        sb.append('>');
        // A separate buffer shows whether any alignment attribute was written.
        StringBuffer al = new StringBuffer();
        attr(al, "horizontal", horizontal);
        attr(al, "vertical", vertical);
        attr(al, "textRotation", textRotation);
        flag(al, "wrapText", wrapText);
        attr(al, "indent", indent);
        attr(al, "relativeIndent", relativeIndent);
        flag(al, "justifyLastLine", justifyLastLine);
        flag(al, "shrinkToFit", shrinkToFit);
        attr(al, "readingOrder", readingOrder);
        // The alignment element appears only when at least one of its attributes is set.
        if (al.length() > 0) {
            sb.append("<alignment").append(al).append("/>");
        }
        // protectionXml and extLstXml go in as given, after alignment; their order follows the xf
        // element's child order in the styles schema.
        sb.append(protectionXml).append(extLstXml).append("</xf>");
    }

    /**
     * Compares the written XML, so a false flag equals an absent one and "" equals an unset
     * attribute.
     */
    public boolean sameAs(CellXf x) {
        if (x == null) {
            return false;
        }
        StringBuffer a = new StringBuffer();
        StringBuffer b = new StringBuffer();
        appendXml(a);
        x.appendXml(b);
        return a.toString().equals(b.toString());
    }
}
