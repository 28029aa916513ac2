/*
 * Holds six text settings, each starting as an empty string, behind plain getters and setters. The
 * static copy builds a fresh instance field by field. areEqual compares all six fields and treats
 * a null argument as a blank instance.
 */
package TorteBex;

public class TextState implements Cloneable
{
    private String file = "";
    private String sheet = "";
    private String header = "";
    private String table = "";
    private String query = "";
    private String criteria = "";

    public TextState() { reset(); }

    public void reset() {
        file = "";
        header = "";
        sheet = "";
        table = "";
        query = "";
        criteria = "";
    }

    public void setFile(final String val) {
        this.file = val;
    }

    public void setSheet(final String val) {
        this.sheet = val;
    }

    public void setHeader(final String val) {
        this.header = val;
    }

    public void setTable(final String val) {
        this.table = val;
    }

    public void setQuery(final String val) {
        this.query = val;
    }

    public void setCriteria(final String val) {
        this.criteria = val;
    }

    public String getFile() {
        return file;
    }

    public String getSheet() {
        return sheet;
    }

    public String getHeader() {
        return header;
    }

    public String getTable() {
        return table;
    }

    public String getQuery() {
        return query;
    }

    public String getCriteria() {
        return criteria;
    }

    /**
     * Object.clone copies the fields shallowly. Since they are immutable Strings, setters on the
     * clone never change the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Null gives null. Any other object that is not a TextState gives a fresh blank instance
     * rather than an error.
     */
    public static TextState copy(final Object obj) {
        if (obj == null) {
            return null;
        }
        final TextState newobj = new TextState();
        if (obj instanceof TextState) {
            final TextState lst = (TextState)obj;
            newobj.file = lst.file;
            newobj.sheet = lst.sheet;
            newobj.header = lst.header;
            newobj.table = lst.table;
            newobj.query = lst.query;
            newobj.criteria = lst.criteria;
        }
        return newobj;
    }

    /**
     * Null counts as a blank instance, so null equals a TextState whose six fields are all empty.
     * An argument that is not a TextState throws ClassCastException at the cast.
     */
    public static boolean areEqual(Object o1, Object o2) {
        final TextState lst1 = (o1 == null) ? new TextState() : ((TextState)o1);
        final TextState lst2 = (o2 == null) ? new TextState() : ((TextState)o2);
        if (!lst1.file.equals(lst2.file)) {
            return false;
        }
        if (!lst1.sheet.equals(lst2.sheet)) {
            return false;
        }
        if (!lst1.header.equals(lst2.header)) {
            return false;
        }
        if (!lst1.table.equals(lst2.table)) {
            return false;
        }
        if (!lst1.query.equals(lst2.query)) {
            return false;
        }
        if (!lst1.criteria.equals(lst2.criteria)) {
            return false;
        }
        return true;
    }
}
