package TorteBex;

/**
 * The border entries of the styles part.
 */
public class BorderTable extends EntryTable<Border> {
    /**
     * Borders with identical XML count as the same entry.
     */
    protected boolean same(Border a, Border b) {
        return a.sameAs(b);
    }

    protected void appendXml(StringBuffer sb, Border item) {
        sb.append(item.toXml());
    }
}
