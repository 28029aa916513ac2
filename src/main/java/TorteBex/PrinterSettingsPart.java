package TorteBex;

/**
 * The printer settings (a DEVMODE block) of a sheet, kept as bytes.
 */
public class PrinterSettingsPart {
    /**
     * Never null: setData(null) and clear both store an empty array.
     */
    private byte[] data = new byte[0];

    public int getSize() {
        return data.length;
    }

    /**
     * The array itself is returned, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value == null ? new byte[0] : value;
    }

    public void clear() {
        data = new byte[0];
    }

    public void copyFrom(PrinterSettingsPart other) {
        // A clone, so the two parts never share an array.
        data = other.data.clone();
    }
}
