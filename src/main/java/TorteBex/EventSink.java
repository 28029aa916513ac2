/*
 * Receives events, named events, data chunks with a last-chunk flag, warnings, notices and an end
 * signal.
 */
package TorteBex;

public interface EventSink {
    void onEvent(int code, String text);

    public void onNamedEvent(String name, int code, String text);

    void onData(byte[] data, boolean last);

    void onWarning(int code, String text);

    void onNotice(int code, String text);

    void onEnd();
}
