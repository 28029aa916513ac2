package TorteBex;

/**
 * The font entries of the styles part.
 */
public class FontTable extends EntryTable<Font> {
    protected boolean same(Font a, Font b) {
        return a.sameAs(b);
    }

    protected void appendXml(StringBuffer sb, Font item) {
        // The entry is exactly Font.toXml, the same text that sameAs compares.
        sb.append(item.toXml());
    }
}
