package TorteBex;

/**
 * A number format of the styles part: id ("" until one is given) and format code as written.
 */
public class NumFmt {
    public String id;
    public String formatCode;

    public NumFmt(String id, String formatCode) {
        // Nulls become "" so NumFmtTable's equals calls never meet null.
        this.id = id == null ? "" : id;
        this.formatCode = formatCode == null ? "" : formatCode;
    }
}
