package TorteBex;

import java.util.Vector;

/**
 * The fill entries of the styles part.
 */
public class FillTable {
    private final Vector<StyleKey> items = new Vector<StyleKey>();

    public void add(StyleKey item) {
        items.add(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    /** The index of an equal entry, adding the entry when there is none. */
    public int getOrAdd(StyleKey item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.sameAs(items.get(i))) {
                return i;
            }
        }
        items.add(item);
        return items.size() - 1;
    }

    public int count() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        for (StyleKey item : items) {
            if (item.gradientFill.length() > 0) {
                sb.append("<fill>").append(item.gradientFill).append("</fill>");
            } else {
                sb.append("<fill><patternFill");
                if (item.patternType.length() > 0) {
                    sb.append(" patternType=\"").append(item.patternType).append('"');
                }
                sb.append('>').append(ExcelFormatUtils.toXmlElement("fgColor", item.fgColor))
                    .append(ExcelFormatUtils.toXmlElement("bgColor", item.bgColor)).append("</patternFill></fill>");
            }
        }
        return sb.toString();
    }
}
