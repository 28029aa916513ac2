package TorteBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Base of the spreadsheet components: config settings ("Name" asks, "Name=Value" sets), a timeout,
 * events, and the HTTP exchange of the web-service clients with their raw traffic. The service
 * root is the BaseURL setting; the token set on a client is sent as a bearer token.
 */
public abstract class ComponentBase {
	/** Progress of one direction of an exchange (0 sending, 1 receiving). */
	static class Transfer {
		long total;

		public int percentDone(long bytes) {
			// An unknown total (0, or -1 from getContentLengthLong) gives 0. Example: 50 of 200
			// bytes is 25.
			return total > 0 ? (int) Math.min(100, bytes * 100 / total) : 0;
		}
	}

	protected final Object context;
	protected String baseUrl = "";
	protected String authToken = "";
	public String sentHeaders = "";
	protected boolean captureRaw;
	private String transferredRequest = "";
	private String transferredData = "";
	protected Transfer[] transfers = { new Transfer(), new Transfer() };
	/** Where the exchange's events go: this component, or the component that owns a client. */
	protected ComponentBase eventTarget = this;
	private int timeout = 60;
	/**
	 * volatile so interrupt called on another thread sees the connection in use.
	 */
	private volatile HttpURLConnection active;

	protected ComponentBase() {
		this(null);
	}

	public ComponentBase(Object context) {
		this.context = context;
	}

	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}

	/** Breaks off the exchange under way, if any. */
	public void interrupt() {
		HttpURLConnection c = active;
		if (c != null) {
			c.disconnect();
		}
	}

	public String config(String setting) {
		return handleConfig(new ConfigRequest(setting));
	}

	protected String handleConfig(ConfigRequest config) throws SpreadsheetException {
		if (config.matches("BaseURL")) {
			if (config.isQuery()) {
				return baseUrl;
			}
			// Trailing slashes are trimmed, so a path can be appended with a single slash.
			baseUrl = config.getValue().replaceAll("/+$", "");
			return "";
		}
		// Any setting not matched here throws with code 0.
		throw new SpreadsheetException(0, "Unknown setting: " + config.getName());
	}

	static int lengthOf(String s) {
		return s == null ? 0 : s.length();
	}

	/** The number in s; 0 for null, empty or not a number. */
	static int toInt(String s) {
		return NameUtils.parseInt(s, 0);
	}

	public String getTransferredRequest() {
		return transferredRequest;
	}

	public String getTransferredData() {
		return transferredData;
	}

	// Events: a component that is a ComponentListener hears them through its notify methods.

	private ComponentListener listener() {
		// Events reach a listener only when this component implements ComponentListener; otherwise
		// they are dropped.
		return this instanceof ComponentListener ? (ComponentListener) this : null;
	}

	public void fireLog(int level, String message) {
		if (listener() != null) listener().notifyLog(level, message);
	}

	public void fireDisconnected(int code, String message) {
		if (listener() != null) listener().notifyDisconnected(code, message);
	}

	public void fireStartTransfer(int direction) {
		if (listener() != null) listener().notifyStartTransfer(direction);
	}

	public void fireEndTransfer(int direction) {
		if (listener() != null) listener().notifyEndTransfer(direction);
	}

	public void fireError(int code, String message) {
		if (listener() != null) listener().notifyError(code, message);
	}

	public void fireHeader(String name, String value) {
		if (listener() != null) listener().notifyHeader(name, value);
	}

	public void fireStatus(String version, int code, String description) {
		if (listener() != null) listener().notifyStatus(version, code, description);
	}

	public void fireTransfer(int direction, long bytes, int percent, byte[] data) {
		if (listener() != null) listener().notifyTransfer(direction, bytes, percent, data);
	}

	public void fireSSLStatus(String message) {
		if (listener() != null) listener().notifySSLStatus(message);
	}

	public void fireSSLServerAuthentication(byte[] encoded, String subject, String issuer, String status, boolean[] accept) {
		if (listener() != null) listener().notifySSLServerAuthentication(encoded, subject, issuer, status, accept);
	}

	/** Whether each finished exchange of the sheet client is to be logged (LogRawData). */
	public boolean logsExchanges() {
		return this instanceof SpreadsheetDocument && ((SpreadsheetDocument) this).isLogRawData();
	}

	/** Logs the sheet client's last exchange. */
	public void logExchange(SpreadsheetFeedClient client) {
		if (this instanceof SpreadsheetDocument) {
			((SpreadsheetDocument) this).logRequest(client);
		}
	}

	protected void onTransfer(int direction, long bytes, byte[] data) {
		// direction indexes transfers, so it must be 0 or 1.
		eventTarget.fireTransfer(direction, bytes, transfers[direction].percentDone(bytes), data);
	}

	/** Called when an exchange has ended. */
	protected void afterExchange() {
	}

	/**
	 * Sends one request and gives back the response body. A status of 400 or more is an
	 * SpreadsheetException with that status as its code.
	 */
	protected byte[] send(String method, String url, String contentType, byte[] body, String... headers) {
		eventTarget.fireLog(1, method + " " + url);
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			active = c;
			// Seconds to milliseconds; 0 lets HttpURLConnection wait without limit.
			c.setConnectTimeout(timeout * 1000);
			c.setReadTimeout(timeout * 1000);
			c.setRequestMethod(method);
			c.setInstanceFollowRedirects(true);
			StringBuilder sent = new StringBuilder(method + " " + url + " HTTP/1.1\r\n");
			if (authToken.length() > 0) {
				c.setRequestProperty("Authorization", "Bearer " + authToken);
				sent.append("Authorization: Bearer ").append(authToken).append("\r\n");
			}
			// headers are name, value pairs; a trailing name without a value is ignored.
			for (int i = 0; i + 1 < headers.length; i += 2) {
				c.setRequestProperty(headers[i], headers[i + 1]);
				sent.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
			}
			if (body != null) {
				c.setRequestProperty("Content-Type", contentType);
				sent.append("Content-Type: ").append(contentType).append("\r\n");
				c.setDoOutput(true);
				// Fixed-length streaming sends the body without buffering it and sets its length.
				c.setFixedLengthStreamingMode(body.length);
				transfers[0].total = body.length;
				eventTarget.fireStartTransfer(0);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
				onTransfer(0, body.length, body);
				eventTarget.fireEndTransfer(0);
			}
			// getResponseCode sends the request if it has not yet gone.
			int code = c.getResponseCode();
			String reason = c.getResponseMessage();
			eventTarget.fireStatus("HTTP/1.1", code, reason);
			StringBuilder received = new StringBuilder("HTTP/1.1 " + code + " " + reason + "\r\n");
			for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
				// The null key is the status line, already recorded above.
				if (h.getKey() != null) {
					for (String v : h.getValue()) {
						eventTarget.fireHeader(h.getKey(), v);
						received.append(h.getKey()).append(": ").append(v).append("\r\n");
					}
				}
			}
			// -1 when the length is unknown; percentDone then reports 0.
			transfers[1].total = c.getContentLengthLong();
			eventTarget.fireStartTransfer(1);
			byte[] data;
			// getInputStream throws for 400 and above, so the error stream is read; it may be
			// null, which readAll allows.
			try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
				data = readAll(in);
			}
			onTransfer(1, data.length, data);
			// Raw copies are kept only when captureRaw is on, and bodies are read as UTF-8
			// whatever their charset.
			if (captureRaw) {
				sentHeaders = sent.toString();
				transferredRequest = body == null ? "" : new String(body, StandardCharsets.UTF_8);
				transferredData = received.append("\r\n").append(new String(data, StandardCharsets.UTF_8)).toString();
			}
			eventTarget.fireEndTransfer(1);
			// Runs before the status check, so error responses reach it too.
			afterExchange();
			if (code >= 400) {
				String text = new String(data, StandardCharsets.UTF_8).trim();
				eventTarget.fireError(code, reason);
				throw new SpreadsheetException(code, "HTTP " + code + " " + reason + (text.isEmpty() ? "" : ": " + text));
			}
			return data;
		} catch (IOException e) {
			// Any IOException, including one caused by interrupt's disconnect, is reported as a
			// disconnect and rethrown with code 0.
			eventTarget.fireDisconnected(-1, AsnException.describe(e));
			throw new SpreadsheetException(0, "Cannot reach " + url + ": " + AsnException.describe(e));
		} finally {
			// Cleared in finally so an interrupt after the exchange does nothing.
			active = null;
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}
}
