package TorteBex;

/**
 * The source of a worksheet part handed to the sheet's parser.
 */
public class WriteOptions {
    public byte[] data;

    public WriteOptions(byte[] data) {
        this.data = data;
    }
}
