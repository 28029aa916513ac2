package TorteBex;

/**
 * Receives the entries of an ErrorLog.
 */
public interface LogListener {
    /**
     * Takes one entry: its numeric code and its message text.
     */
    void onLog(int code, String message);
}
