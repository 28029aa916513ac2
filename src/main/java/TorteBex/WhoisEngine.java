package TorteBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * WHOIS protocol engine (RFC 3912): connects to the server on TCP (through the proxy when one is
 * set), sends the query followed by CRLF, reads the text until the server closes and returns it.
 * With auto-select on, a referral line ("refer:" or "Whois Server:") in the reply is followed once.
 */
public class WhoisEngine {
	/** While true, setters take their defaults without validation. */
	public boolean initializing = false;

	/**
	 * Held as a plain Object; events go out only when it implements WhoisCallback, which is
	 * checked on each use.
	 */
	private final Object callback;
	private final ProxySettings proxy = new ProxySettings();
	private boolean autoSelect;
	private String host;
	private String defaultServer;
	private String server;
	private int defaultPort;
	private int timeout;
	private String encoding;
	private String locale;
	private int bufferSize;
	private Socket socket;

	public WhoisEngine(Object callback, Object context) {
		this.callback = callback;
		// Starts from the same defaults reset gives: port 43, timeout 60 seconds, UTF-8 and a
		// 4096-byte buffer.
		reset();
	}

	public void reset() throws CompressionException {
		dispose();
		autoSelect = false;
		host = "";
		defaultServer = "";
		server = "";
		defaultPort = 43;
		timeout = 60;
		encoding = "UTF-8";
		locale = "";
		bufferSize = 4096;
		proxy.setType(0);
		proxy.setHost("");
		proxy.setPort(0);
		proxy.setUser("");
		proxy.setPassword("");
	}

	public void clear() throws CompressionException {
		server = "";
	}

	public void setAutoSelect(boolean autoSelect) throws CompressionException {
		this.autoSelect = autoSelect;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) throws CompressionException {
		if (!initializing && (host == null || host.trim().length() == 0))
			throw new CompressionException(101, "The host can't be empty.");
		this.host = host == null ? "" : host.trim();
	}

	public String getDefaultServer() {
		return defaultServer;
	}

	public void setDefaultServer(String defaultServer) throws CompressionException {
		this.defaultServer = defaultServer == null ? "" : defaultServer.trim();
	}

	public String getServer() {
		return server;
	}

	public void setDefaultPort(int port) throws CompressionException {
		if (port < 1 || port > 65535)
			throw new CompressionException(102, "Invalid port: " + port);
		defaultPort = port;
	}

	public int getTimeout() {
		return timeout;
	}

	/** The timeout in seconds; 0 waits forever. */
	public void setTimeout(int timeout) throws CompressionException {
		if (timeout < 0)
			throw new CompressionException(103, "Invalid timeout: " + timeout);
		this.timeout = timeout;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) throws CompressionException {
		if (!initializing && (encoding == null || !Charset.isSupported(encoding)))
			throw new CompressionException(104, "Unsupported encoding: " + encoding);
		this.encoding = encoding;
	}

	public void setLocale(String locale) throws CompressionException {
		this.locale = locale == null ? "" : locale;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public ProxySettings getProxy() {
		return proxy;
	}

	public boolean isConnected() {
		// The field is read once into a local, so all three checks see the same socket even if
		// dispose clears the field meanwhile.
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	public void disconnect(DisconnectRequest request) throws CompressionException {
		dispose();
	}

	public void dispose() throws CompressionException {
		Socket s = socket;
		// The field is cleared before closing, so a second dispose finds null and sends no second
		// Disconnected message.
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
			if (callback instanceof WhoisCallback)
				((WhoisCallback) callback).notifyMessage(2, "Disconnected from " + server + ".");
		}
	}

	/**
	 * Looks up the query on the host (the default server when no host is set) and returns the
	 * server's text.
	 */
	public String query(String query) throws CompressionException {
		// A set host wins over the default server; with neither set, no connection is tried.
		String target = host.length() > 0 ? host : defaultServer;
		if (target.length() == 0)
			throw new CompressionException(105, "No WHOIS server is set.");
		String answer = queryServer(target, query);
		if (autoSelect) {
			String referral = findReferral(answer);
			// The referral is followed at most once, and not at all when it names the server just
			// asked. A failed second lookup throws instead of returning the first reply.
			if (referral != null && !referral.equalsIgnoreCase(target))
				answer = queryServer(referral, query);
		}
		return answer;
	}

	private String queryServer(String target, String query) throws CompressionException {
		// Set before connecting, so the Disconnected message from dispose names this server even
		// when the lookup fails.
		server = target;
		WhoisCallback events = callback instanceof WhoisCallback ? (WhoisCallback) callback : null;
		try {
			// Seconds become milliseconds: the default 60 gives 60000, and 0 stays 0.
			socket = proxy.connect(target, defaultPort, timeout * 1000);
			if (events != null)
				events.notifyMessage(1, "Connected to " + target + ":" + defaultPort + ".");
			Charset charset = Charset.forName(encoding);
			socket.getOutputStream().write((query + "\r\n").getBytes(charset));
			socket.getOutputStream().flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[bufferSize];
			// Reads until the server closes the stream, which is how a reply ends; the whole reply
			// is held in memory.
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
				reply.write(buffer, 0, n);
			// Decoded once after all bytes have arrived, so a multi-byte character split across
			// two reads stays whole.
			String answer = new String(reply.toByteArray(), charset);
			if (events != null)
				events.notifyRecord(query, 0, answer);
			return answer;
		} catch (IOException e) {
			CompressionException error = e instanceof SocketTimeoutException
					? new CompressionException(e, 301, "Timeout while querying " + target + ":" + defaultPort + ".")
					: new CompressionException(e, 302, "WHOIS query to " + target + ":" + defaultPort + " failed: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
			if (events != null)
				events.notifyError(error.getErrorCode(), error.getMessage());
			throw error;
		} finally {
			// Runs on success and on failure alike, so no socket stays open between lookups.
			dispose();
		}
	}

	private static String findReferral(String answer) {
		// Lines are matched without regard to case after trimming, and "Registrar WHOIS Server:"
		// also counts. The first non-empty value wins, taken after the first colon.
		for (String line : answer.split("\r?\n")) {
			String l = line.trim().toLowerCase();
			if (l.startsWith("refer:") || l.startsWith("whois server:") || l.startsWith("registrar whois server:")) {
				String name = line.substring(line.indexOf(':') + 1).trim();
				if (name.length() > 0)
					return name;
			}
		}
		return null;
	}
}
