package TorteBex;

/**
 * A border of the styles part: the style name and colour key of each side.
 */
public class Border {
    public static class Side {
        public String style = "";
        public String color = CellFormat.NO_COLOR;

        void appendXml(StringBuilder sb, String name) {
            // An empty or "none" style writes a bare element and leaves out the colour.
            if (style.length() == 0 || style.equals("none")) {
                sb.append('<').append(name).append("/>");
            } else {
                sb.append('<').append(name).append(" style=\"").append(style).append("\">")
                    .append(ExcelFormatUtils.toXmlElement("color", color)).append("</").append(name).append('>');
            }
        }
    }

    public Side left = new Side();
    public Side right = new Side();
    public Side top = new Side();
    public Side bottom = new Side();
    public boolean diagonalDown;
    public boolean diagonalUp;
    public boolean outline;
    public String extraXml = "";

    public boolean sameAs(Border b) {
        // Compared by generated XML, so extraXml text must also match exactly.
        return b != null && toXml().equals(b.toXml());
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<border");
        if (diagonalUp) {
            sb.append(" diagonalUp=\"1\"");
        }
        if (diagonalDown) {
            sb.append(" diagonalDown=\"1\"");
        }
        if (outline) {
            sb.append(" outline=\"1\"");
        }
        sb.append('>');
        left.appendXml(sb, "left");
        right.appendXml(sb, "right");
        top.appendXml(sb, "top");
        bottom.appendXml(sb, "bottom");
        String extra = extraXml;
        // A diagonal element is added only when extraXml has none, and always after the four
        // sides.
        if (!extra.contains("<diagonal")) {
            extra = extra + "<diagonal/>";
        }
        return sb.append(extra).append("</border>").toString();
    }
}
