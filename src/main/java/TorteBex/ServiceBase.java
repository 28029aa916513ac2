package TorteBex;

import cdata.jdbc.excel.ExcelDriver;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A service that serves the driver at a URL once its licence has been checked. It speaks the
 * MySQL client/server protocol (text form) on the host and port of its URL; each client session
 * runs its statements on a driver connection of its own, opened from connectionString.
 */
public class ServiceBase {
	protected boolean licensed;
	/** The driver settings (name=value;...) that each client session opens its connection with. */
	protected String connectionString = "";

	public ServiceBase() {
	}

	/**
	 * Refuses: no licence type is valid in this build, as no licence is ever installed.
	 */
	protected void checkLicense(String licType, String product) throws Exception {
		throw new Exception("No valid license for " + product + " was found (license type: " + licType
				+ "). Run with -install to activate one.");
	}

	/**
	 * Listens at the URL (mysql://host:port; 127.0.0.1 and 3306 when left out) and serves each
	 * client that connects on a thread of its own. The listening thread keeps running after the
	 * call returns.
	 */
	public void start(String url) throws Exception {
		// start does not listen until licensed is set.
		if (!licensed) {
			throw new Exception("The service is not licensed.");
		}
		// The scheme is not checked; only the host and port are used.
		URI uri = new URI(url == null ? "mysql://127.0.0.1:3306" : url);
		String host = uri.getHost() == null ? "127.0.0.1" : uri.getHost();
		// The backlog is 50 pending connections. A port already in use fails here, in the caller,
		// before any thread starts.
		final ServerSocket server = new ServerSocket(uri.getPort() < 0 ? 3306 : uri.getPort(), 50, InetAddress.getByName(host));
		// A new thread inherits the daemon flag of its creator, so unless start runs on a daemon
		// thread, this one keeps the JVM running.
		new Thread("Service " + server.getLocalSocketAddress()) {
			public void run() {
				try {
					while (true) {
						// Each session runs on its own thread, so a slow client never holds up
						// accept.
						new ServiceSession(server.accept(), ServiceBase.this).start();
					}
				} catch (java.io.IOException e) {
					// the listening socket failed: the service ends
				}
			}
		}.start();
	}

	/**
	 * Opens the driver connection of one client session.
	 */
	protected AbstractConnection openConnection() throws SQLException {
		// Each change reaches the file before its client is told it succeeded, as other sessions hold
		// their own copies of the workbook; settings that name BufferChanges override this.
		Properties settings = new Properties();
		settings.setProperty("BufferChanges", "false");
		// The settings in connectionString follow the jdbc:excel: prefix, and the Properties carry
		// the BufferChanges default.
		return (AbstractConnection) new ExcelDriver().connect("jdbc:excel:" + connectionString, settings);
	}
}
