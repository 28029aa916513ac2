package TorteBex;

/**
 * The source of a worksheet part handed to the sheet's parser.
 */
public class WorksheetPartSource {
    /**
     * The parser decodes these bytes as UTF-8.
     */
    public byte[] data;

    public WorksheetPartSource(byte[] data) {
        this.data = data;
    }
}
