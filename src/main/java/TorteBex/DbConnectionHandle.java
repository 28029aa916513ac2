package TorteBex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of one connection: its settings, its log and its transaction flags. Setting names
 * are case-insensitive and spaces in them are ignored, so "Excel File", "excelfile" and
 * "ExcelFile" name one setting.
 */
public class DbConnectionHandle {
	public String url;
	public boolean active;
	private final String clientName;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private boolean open = false;
	private boolean autoCommit = true;
	private int isolation = -1;
	private File logBase;
	private File logFile;
	private int verbosity = 1;
	private long maxLogFileSize = 0;

	public DbConnectionHandle(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * Spaces are removed before lowercasing, so "Max Log File Size" and "maxlogfilesize" map to
	 * one entry. toLowerCase uses the default locale.
	 */
	private static String key(String name) {
		return name.replace(" ", "").toLowerCase();
	}

	/**
	 * A later value for the same normalized name replaces the earlier one. The map keeps the order
	 * in which each name was first set.
	 */
	public void setProperty(String name, String value) {
		properties.put(key(name), value);
	}

	/**
	 * The value of a setting, or null when it was never set.
	 */
	public String getProperty(String name) {
		return properties.get(key(name));
	}

	/**
	 * Adds the name=value pairs of the Other setting and sets up the log from Logfile, Verbosity
	 * and MaxLogFileSize (a size such as 500, 100KB or 10MB).
	 */
	public void open() throws DriverException {
		// The pairs of Other are applied before Verbosity, MaxLogFileSize and Logfile are read, so
		// those settings can come from Other. A value there overrides one set directly.
		String other = getProperty("Other");
		if (other != null && other.trim().length() > 0) {
			Hashtable pairs = UrlParser.parseParameters(other);
			Enumeration e = pairs.keys();
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				setProperty(name, ((String)pairs.get(name)).trim());
			}
		}
		String verbosityValue = getProperty("Verbosity");
		try {
			// Absent or blank means 1. A message is written only when its level is at most this
			// value.
			verbosity = (verbosityValue == null || verbosityValue.trim().length() == 0) ? 1 : Integer.parseInt(verbosityValue.trim());
		} catch (NumberFormatException e) {
			throw new DriverException("Verbosity must be a number: [" + verbosityValue + "].");
		}
		maxLogFileSize = parseSize(getProperty("MaxLogFileSize"));
		String logfile = getProperty("Logfile");
		// A blank Logfile leaves logFile null, and log then writes nothing.
		logBase = (logfile == null || logfile.trim().length() == 0) ? null : new File(logfile.trim());
		// Rotated file names are derived from logBase. logFile moves to each new file.
		logFile = logBase;
		open = true;
	}

	/**
	 * Absent or blank gives 0, which turns rotation off. Example: "10MB" gives 10 * 1048576 =
	 * 10485760 bytes, and "500" or "500B" gives 500.
	 */
	private static long parseSize(String value) throws DriverException {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		String text = value.trim().toUpperCase();
		long unit = 1;
		if (text.endsWith("KB")) {
			unit = 1024;
		} else if (text.endsWith("MB")) {
			unit = 1024 * 1024;
		} else if (text.endsWith("GB")) {
			// The int product 1073741824 (2^30) still fits an int. Multiplying by a long count
			// then widens it.
			unit = 1024 * 1024 * 1024;
		}
		// Strips the unit or a bare B. The trim after it lets "10 MB" parse as 10.
		text = text.replaceAll("[KMG]?B$", "").trim();
		try {
			return Long.parseLong(text) * unit;
		} catch (NumberFormatException e) {
			throw new DriverException("MaxLogFileSize must be a size such as 10MB: [" + value + "].");
		}
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Closes the connection; a closed one is left as it is.
	 */
	public void disconnect() {
		// Only an open connection closes the workbooks kept under its id. The cache is closed on
		// every call when one exists.
		if (open) {
			new ExcelConnector().closeWorkbooks(getId());
		}
		open = false;
		if (cache != null) {
			try {
				cache.close();
			} catch (java.sql.SQLException e) {
				// A failure to close the cache is logged at level 1, not thrown.
				log("Closing the cache database failed: " + e.getMessage(), 1);
			}
		}
	}

	private CacheStore cache;

	/**
	 * The caches of this connection (AutoCache, Offline, QueryCache, CacheMetadata).
	 */
	public CacheStore getCache() {
		// Created on first use, not by open.
		if (cache == null) {
			cache = new CacheStore(this);
		}
		return cache;
	}

	private static final java.util.concurrent.atomic.AtomicInteger IDS = new java.util.concurrent.atomic.AtomicInteger();
	/**
	 * Ids are unique within the JVM ("conn1", "conn2", ...) because they come from one shared
	 * atomic counter.
	 */
	private final String id = "conn" + IDS.incrementAndGet();

	/**
	 * This connection's id, under which its open workbook is kept between statements.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Checks that the connection is open and its Excel file can be read.
	 */
	public void ping() throws DriverException {
		if (!open) {
			throw new DriverException("The connection is closed.");
		}
		String file = getProperty("ExcelFile");
		if (file == null || file.trim().length() == 0) {
			throw new DriverException("The ExcelFile connection property is not set.");
		}
		if (!new File(file.trim()).canRead()) {
			throw new DriverException("The Excel file [" + file.trim() + "] cannot be read.");
		}
	}

	/**
	 * Appends a line to the log file when the message's level is within Verbosity. When the
	 * line would take the file past MaxLogFileSize, the log goes on in a new file in the same
	 * folder, named with the date and time. Failures to write the log are ignored.
	 */
	public synchronized void log(String message, int level) {
		if (logFile == null || level > verbosity) {
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + clientName
				+ "\t" + message + System.lineSeparator();
		byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
		// Rotation needs a limit, a non-empty current file and a line that would overflow it. A
		// line longer than the limit still goes into an empty file. Example: limit 1000, file 990
		// bytes, 20-byte line gives a new file.
		if (maxLogFileSize > 0 && logFile.length() > 0 && logFile.length() + bytes.length > maxLogFileSize) {
			logFile = nextLogFile(logBase);
		}
		try {
			Files.write(logFile.toPath(), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
		}
	}

	private static File nextLogFile(File base) {
		// Example: drv.log becomes drv_<yyyyMMdd_HHmmss_SSS>.log, or drv_<time>_1.log, _2 and so
		// on when that name exists.
		String name = base.getName();
		String stem = name;
		String ext = "";
		int dot = name.lastIndexOf('.');
		// Using dot > 0 means a name such as ".log" is taken as a stem with no extension.
		if (dot > 0) {
			stem = name.substring(0, dot);
			ext = name.substring(dot);
		}
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		// For a bare file name the parent is null, and the new file resolves against the current
		// directory.
		File next = new File(base.getParentFile(), stem + "_" + time + ext);
		for (int i = 1; next.exists(); i++) {
			next = new File(base.getParentFile(), stem + "_" + time + "_" + i + ext);
		}
		return next;
	}

	/**
	 * Logs the end of an operation on a table and whether it succeeded.
	 */
	public void endOperation(String table, boolean success) {
		log("End of the operation on [" + table + "]: " + (success ? "succeeded" : "failed"), 2);
	}

	public void commitTransaction() {
		log("Commit", 2);
	}

	public void rollbackTransaction() {
		log("Rollback", 2);
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/**
	 * Keeps the isolation level: 256, 4096, 65536 or 1048576 for read uncommitted, read
	 * committed, repeatable read or serializable, -1 for any other.
	 */
	public void setIsolation(int isolation) {
		this.isolation = isolation;
	}
}
