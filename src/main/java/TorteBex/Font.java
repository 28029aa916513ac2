package TorteBex;

/**
 * A font of the styles part, its values as written there.
 */
public class Font {
    public String name = "";
    public String size = "";
    public String bold = "";
    public String italic = "";
    public String strike = "";
    public String vertAlign = "";
    public String underline = "";
    public String color = CellFormat.NO_COLOR;
    public String extraXml = "";

    /**
     * Fonts are compared by their written XML. Bold "1" equals "true", and an empty underline
     * equals "none".
     */
    public boolean sameAs(Font f) {
        return f != null && toXml().equals(f.toXml());
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<font>");
        // Only "1" or "true" switch a flag on; any other value, such as "0", writes nothing.
        if (bold.equals("1") || bold.equals("true")) {
            sb.append("<b/>");
        }
        if (italic.equals("1") || italic.equals("true")) {
            sb.append("<i/>");
        }
        if (strike.equals("1") || strike.equals("true")) {
            sb.append("<strike/>");
        }
        // An underline of "none" is treated the same as an empty one and writes no element.
        if (underline.length() > 0 && !underline.equals("none")) {
            sb.append("<u val=\"").append(underline).append("\"/>");
        }
        if (vertAlign.length() > 0) {
            sb.append("<vertAlign val=\"").append(vertAlign).append("\"/>");
        }
        if (size.length() > 0) {
            sb.append("<sz val=\"").append(size).append("\"/>");
        }
        sb.append(ExcelFormatUtils.toXmlElement("color", color));
        if (name.length() > 0) {
            sb.append("<name val=\"").append(name).append("\"/>");
        }
        // extraXml is appended unchanged just before the closing tag.
        return sb.append(extraXml).append("</font>").toString();
    }
}
