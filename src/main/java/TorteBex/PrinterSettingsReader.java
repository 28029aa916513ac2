package TorteBex;

/**
 * Reads a printer settings part; the block is kept whole.
 */
public class PrinterSettingsReader {
    private final byte[] source;
    private byte[] data = new byte[0];

    public PrinterSettingsReader(byte[] data) {
        this.source = data == null ? new byte[0] : data;
    }

    /**
     * Nothing is opened: the bytes come from the constructor.
     */
    public void open(String path) {
    }

    /**
     * Copies the source, so changes to the returned array do not reach it. Until read runs,
     * getData gives an empty array.
     */
    public void read() {
        data = source.clone();
    }

    public byte[] getData() {
        return data;
    }

    public void close() {
    }
}
