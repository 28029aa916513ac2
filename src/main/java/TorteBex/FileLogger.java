package TorteBex;

import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Appends formatted lines to a log file.
 */
class FileLogger {
	private final String path;

	private FileLogger(String path) {
		this.path = path;
	}

	static FileLogger getLogger(String path) {
		return new FileLogger(path);
	}

	/**
	 * Appends the message, formatted with the arguments, with its level; a failure to write is
	 * ignored.
	 */
	void log(int level, String format, String[] args) {
		// The file is opened in append mode and closed on every call, so each line reaches the
		// file before log returns.
		try (FileWriter out = new FileWriter(path, true)) {
			// MessageFormat fills {0}, {1} from args by index, and a single quote in format starts
			// quoted text.
			out.write("[" + level + "] " + MessageFormat.format(format, (Object[]) args) + System.lineSeparator());
		} catch (IOException e) {
			// the log is best effort
		}
	}
}
