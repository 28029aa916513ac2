package TorteBex;

/**
 * One entry of a zip archive: its name and content.
 */
public class ArchiveEntry {
    /**
     * fileName starts as "" and data as null; the setters store what they are given, null
     * included.
     */
    public String fileName = "";
    public byte[] data;

    public ArchiveEntry() {
    }

    public ArchiveEntry(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
