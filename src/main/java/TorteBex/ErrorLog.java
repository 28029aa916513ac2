package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The calculation errors of a formula engine; each entry is handed to the listeners.
 */
public class ErrorLog {
    private final List<LogListener> listeners = new ArrayList<LogListener>();

    public ErrorLog getLogger() {
        return this;
    }

    public void log(int code, String message) {
        for (LogListener l : listeners) {
            l.onLog(code, message);
        }
    }

    public void addListener(LogListener listener) {
        listeners.add(listener);
    }
}
