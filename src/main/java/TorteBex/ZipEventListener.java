package TorteBex;

/**
 * Receives the progress and entry events of a ZipArchiver.
 */
public interface ZipEventListener {
    void onBytesEvent(byte[] buffer, String zipEntryName, long totalBytesRead, int bytesReadThisPass);

    /**
     * ZipArchiver calls this after each written entry, with 0 to 100, when progress events are on.
     */
    void onProgress(int progressPercent);

    void onEntryEvent(String zipEntryName, int errorCode, int entryState, String error, boolean[] isDirectory);
}
