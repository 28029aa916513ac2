package TorteBex;

/**
 * The xf entries of the styles part.
 */
public class XfTable extends EntryTable<CellXf> {
    /**
     * Entries are compared with CellXf.sameAs, not with equals.
     */
    protected boolean same(CellXf a, CellXf b) {
        return a.sameAs(b);
    }

    protected void appendXml(StringBuffer sb, CellXf item) {
        item.appendXml(sb);
    }
}
