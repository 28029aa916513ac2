package TorteBex;

/**
 * The fill entries of the styles part.
 */
public class FillTable extends EntryTable<Fill> {
    /**
     * Two fills match only when all four parts are equal.
     */
    protected boolean same(Fill a, Fill b) {
        return a.sameAs(b);
    }

    protected void appendXml(StringBuffer sb, Fill item) {
        // A gradient fill replaces the pattern fill entirely, so the colors and pattern type are
        // not written.
        if (item.gradientFill.length() > 0) {
            sb.append("<fill>").append(item.gradientFill).append("</fill>");
        } else {
            sb.append("<fill><patternFill");
            // An empty patternType leaves the attribute out instead of writing it empty.
            if (item.patternType.length() > 0) {
                sb.append(" patternType=\"").append(item.patternType).append('"');
            }
            sb.append('>').append(ExcelFormatUtils.toXmlElement("fgColor", item.fgColor))
                .append(ExcelFormatUtils.toXmlElement("bgColor", item.bgColor)).append("</patternFill></fill>");
        }
    }
}
