package TorteBex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP/1.1 client (RFC 9110, 9112) over a plain or TLS socket, one connection per request. It
 * sends any method with the raw extra header lines and the post data, text body or input stream
 * given, reads the reply (length-delimited, chunked or up to close) into the response body or an
 * output stream, and reports connection, status, header, cookie, redirect, transfer and error
 * events to the hooks a subclass overrides. An error status (400 and up) ends in a
 * CompressionException carrying the status code and line.
 */
public class HttpComponent {
	/**
	 * Milliseconds; applies to the connect and then to every single read.
	 */
	private static final int SOCKET_TIMEOUT = 60000;

	/** The lock of this component's work. */
	protected Object context;
	/** The stream the next PUT reads its body from, if any. */
	protected InputStream inputStream;
	/** Decodes the response body in the charset the reply names (UTF-8 if none). */
	protected Decoder decoder = data -> new String(data, responseCharset());
	/** Upload (0) and download (1) progress. */
	protected TransferChannel[] channels = {new TransferChannel(), new TransferChannel()};
	/** The document this request belongs to; null for a top-level request. */
	protected Object parentDocument;
	/** The empty post data. */
	protected byte[] defaultPostData = new byte[0];

	private String url = "";
	private String method = "";
	private String requestHeader = "";
	private String contentType = "";
	private String charset = "";
	private String body = "";
	private String uploadBody = "";
	private String requestContentType = "";
	private byte[] postData = defaultPostData;
	private OutputStream outputStream;
	private ConnectionSettings connectionSettings = new ConnectionSettings();
	private int maxRedirects = 5;

	private String statusLine = "";
	private String responseContentType = "";
	private ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
	private CompressionException pendingError;

	public HttpComponent(Object owner, Object context) {
		// Without a context the component locks on itself; owner is not kept.
		this.context = context != null ? context : this;
	}

	/** How many redirects a request follows; 0 follows none. */
	public void setMaxRedirects(int redirects) {
		maxRedirects = redirects;
	}

	/** Forgets the last reply: status, content type, pending error and, if all, the body. */
	public void resetResult(boolean all) {
		statusLine = "";
		responseContentType = "";
		pendingError = null;
		if (all) {
			responseBody = new ByteArrayOutputStream();
		}
	}

	/** Resets the request: URL, method, headers, bodies, content type, charset, proxy and settings. */
	public void clear() {
		url = "";
		method = "";
		requestHeader = "";
		contentType = "";
		charset = "";
		body = "";
		uploadBody = "";
		requestContentType = "";
		postData = defaultPostData;
		connectionSettings = new ConnectionSettings();
		resetResult(true);
	}

	/** Reads ("Name") or changes ("Name=value") a setting of the component. */
	public String config(String setting) throws CompressionException {
		return configure(new ConfigEntry(setting));
	}

	protected String configure(ConfigEntry entry) throws CompressionException {
		throw new CompressionException(200, "Unknown configuration setting: " + entry.getName() + ".");
	}

	public void setRequestHeader(String header) {
		requestHeader = TextUtil.normalizeHeader(header);
	}

	public String getRequestHeader() {
		return requestHeader;
	}

	public void setContentType(String value) {
		contentType = TextUtil.nullToEmpty(value);
	}

	public String getContentType() {
		return contentType;
	}

	public void setCharset(String value) {
		charset = TextUtil.nullToEmpty(value);
	}

	public String getCharset() {
		return charset;
	}

	public void setBody(String value) {
		body = TextUtil.nullToEmpty(value);
	}

	public String getBody() {
		return body;
	}

	public void setUploadBody(String value) {
		uploadBody = TextUtil.nullToEmpty(value);
	}

	public void setOutputStream(OutputStream value) {
		outputStream = value;
	}

	public void setInputStream(InputStream value) {
		inputStream = value;
	}

	public void setUrl(String value) {
		url = TextUtil.nullToEmpty(value);
	}

	/** The method of execute(2); "" sends POST with a body and GET without. */
	public void setMethod(String value) {
		method = TextUtil.nullToEmpty(value);
	}

	public void setPostData(byte[] data) {
		postData = data == null ? defaultPostData : data;
	}

	/** The Content-Type of this request, before the content type and charset. */
	public void setRequestContentType(String value) {
		requestContentType = TextUtil.nullToEmpty(value);
	}

	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	public void setConnectionSettings(ConnectionSettings settings) {
		connectionSettings = settings;
	}

	/** The HTTP proxy as "host:port", "" for none; it is the server and port of the settings. */
	public String getProxy() {
		String server = connectionSettings.getServer();
		return server.length() == 0 ? "" : server + ":" + connectionSettings.getPort();
	}

	public void setProxy(String proxy) throws CompressionException {
		proxy = TextUtil.nullToEmpty(proxy).trim();
		// lastIndexOf means only the final colon splits off the port. With no colon the port is
		// 80; a port that is not a number throws NumberFormatException.
		int colon = proxy.lastIndexOf(':');
		connectionSettings.setServer(colon < 0 ? proxy : proxy.substring(0, colon));
		connectionSettings.setPort(colon < 0 ? 80 : Integer.parseInt(proxy.substring(colon + 1)));
	}

	public String getStatusLine() {
		return statusLine;
	}

	/** The code of a status line such as "HTTP/1.1 207 Multi-Status", or "". */
	public String statusCode(String line) {
		String[] parts = TextUtil.nullToEmpty(line).split(" ", 3);
		// The limit of 3 keeps a reason phrase with spaces in one part; a line without a space
		// gives "".
		return parts.length > 1 ? parts[1] : "";
	}

	public byte[] getResponseBody() {
		return responseBody.toByteArray();
	}

	/** Keeps an error raised while the reply is read; the request throws it when done. */
	public void handleError(CompressionException error) {
		// Only the first error is kept; later ones are dropped.
		if (pendingError == null) {
			pendingError = error;
		}
	}

	/** 1 sends GET with the text body if any; 2 sends the method set with the post data or body. */
	public void execute(int action) throws CompressionException {
		if (action == 1) {
			send("GET", url, TextUtil.toBytes(body));
		} else {
			// Post data wins; the text body is sent only when no post data is set.
			byte[] data = postData.length > 0 ? postData : TextUtil.toBytes(body);
			send(method.length() > 0 ? method : data.length > 0 ? "POST" : "GET", url, data);
		}
	}

	/** PUT of the post data, or of the input stream when there is none. */
	public void doPut(String location) throws CompressionException {
		byte[] data = postData;
		// The stream is read fully into memory, and only when there is no post data.
		if (data.length == 0 && inputStream != null) {
			try {
				data = inputStream.readAllBytes();
			} catch (IOException e) {
				throw new CompressionException(e);
			}
		}
		send("PUT", location, data);
	}

	/** PUT of the upload body, encoded in the charset (UTF-8 if none). */
	public void upload(String location) throws CompressionException {
		send("PUT", location, uploadBody.getBytes(charset.length() > 0 ? Charset.forName(charset)
				: StandardCharsets.UTF_8));
	}

	private Charset responseCharset() {
		// The charset is the text after "charset=" up to the next ";", without quotes: "text/html;
		// charset=\"ISO-8859-1\"" gives ISO-8859-1. A bad or unknown name falls back to UTF-8.
		int at = responseContentType.toLowerCase().indexOf("charset=");
		try {
			return at < 0 ? StandardCharsets.UTF_8
					: Charset.forName(responseContentType.substring(at + 8).split(";")[0].replace("\"", "").trim());
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	private void send(String verb, String location, byte[] data) throws CompressionException {
		// Each hop starts with an empty response body, so after redirects it holds only the last
		// reply.
		resetResult(true);
		for (int redirects = 0;; redirects++) {
			String redirectLocation = exchange(verb, location, data);
			// maxRedirects counts the redirects followed, so 5 allows up to 6 exchanges; at the
			// limit the 3xx reply itself is the result.
			if (redirectLocation == null || redirects >= maxRedirects) {
				break;
			}
			boolean[] accept = {true};
			onRedirect(redirectLocation, accept);
			if (!accept[0]) {
				break;
			}
			// A relative Location resolves against the current URL.
			location = URI.create(location).resolve(redirectLocation).toString();
			// Only 303 switches to a bodyless GET; any other redirect repeats the method and data.
			if (statusCode(statusLine).equals("303")) {
				verb = "GET";
				data = defaultPostData;
			}
			resetResult(true);
		}
		// An error kept by handleError takes precedence over the status check.
		if (pendingError != null) {
			throw pendingError;
		}
		int code = Integer.parseInt(statusCode(statusLine));
		if (code >= 400) {
			String reason = statusLine.split(" ", 3).length > 2 ? statusLine.split(" ", 3)[2] : "";
			onError(location, code, reason, statusLine);
			throw new CompressionException(code, statusLine);
		}
	}

	/** Sends one request and reads its reply; returns the Location of a redirect, else null. */
	private String exchange(String verb, String location, byte[] data) throws CompressionException {
		URI uri;
		try {
			uri = new URI(location);
		} catch (Exception e) {
			throw new CompressionException(101, "Invalid URL: " + location);
		}
		// Only https means TLS; any other scheme is sent as plain HTTP.
		boolean tls = "https".equalsIgnoreCase(uri.getScheme());
		int port = uri.getPort() > 0 ? uri.getPort() : tls ? 443 : 80;
		String proxy = connectionSettings.getServer();
		// An empty path becomes "/"; the raw path and query keep their percent-encoding.
		String target = (uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath())
				+ (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
		StringBuilder head = new StringBuilder();
		// Through a proxy, a plain request carries the absolute URL as target; a direct one
		// carries the path.
		head.append(verb).append(' ').append(proxy.length() > 0 && !tls ? location : target).append(" HTTP/1.1\r\n");
		// Host names a port only when the URL gave one.
		head.append("Host: ").append(uri.getHost()).append(uri.getPort() > 0 ? ":" + port : "").append("\r\n");
		// Appended as is, so every header line in it must already end in CRLF.
		head.append(requestHeader);
		// requestContentType replaces contentType and charset entirely; otherwise text/plain with
		// charset UTF-8 gives "text/plain; charset=UTF-8".
		String type = requestContentType.length() > 0 ? requestContentType
				: contentType.length() > 0 ? contentType + (charset.length() > 0 ? "; charset=" + charset : "") : "";
		if (data.length > 0 && type.length() > 0) {
			head.append("Content-Type: ").append(type).append("\r\n");
		}
		// PUT and POST always announce a length, even 0, so the server does not wait for a body.
		if (data.length > 0 || verb.equals("PUT") || verb.equals("POST")) {
			head.append("Content-Length: ").append(data.length).append("\r\n");
		}
		// With the connection closing after each reply, a reply with neither length nor chunking
		// can end at close.
		head.append("Connection: close\r\n\r\n");
		onLog(1, verb + " " + location);

		String redirect = null;
		try (Socket socket = tls ? SSLSocketFactory.getDefault().createSocket() : new Socket()) {
			// No tunnel is set up, so HTTPS through a proxy is refused before connecting.
			if (proxy.length() > 0 && tls) {
				throw new CompressionException(118, "HTTPS through a proxy is not supported.");
			}
			String host = proxy.length() > 0 ? proxy : uri.getHost();
			// A proxy port of 0 or less means 80.
			int hostPort = proxy.length() > 0 ? (connectionSettings.getPort() > 0 ? connectionSettings.getPort() : 80) : port;
			socket.connect(new InetSocketAddress(host, hostPort), SOCKET_TIMEOUT);
			socket.setSoTimeout(SOCKET_TIMEOUT);
			onConnected(0, "Connected to " + host + ":" + hostPort);
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			channels[0].total = data.length;
			onStartTransfer(0);
			for (int at = 0; at < data.length; at += 8192) {
				int n = Math.min(8192, data.length - at);
				out.write(data, at, n);
				// Each hook call gets its own copy of the piece.
				byte[] piece = new byte[n];
				System.arraycopy(data, at, piece, 0, n);
				onTransfer(0, at + n, piece);
			}
			out.flush();
			onEndTransfer(0);

			InputStream in = new BufferedInputStream(socket.getInputStream());
			int code;
			// 1xx interim replies carry no body; the loop reads past them to the final reply.
			do {
				statusLine = readLine(in);
				String[] parts = statusLine.split(" ", 3);
				code = Integer.parseInt(parts[1]);
				onStatus(parts[0], code, parts.length > 2 ? parts[2] : "");
				long length = -1;
				boolean chunked = false;
				for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
					int colon = line.indexOf(':');
					// A line without a colon gives an empty name, with the whole line as the
					// value.
					String name = line.substring(0, Math.max(colon, 0)).trim();
					String value = line.substring(colon + 1).trim();
					onHeader(name, value);
					if (name.equalsIgnoreCase("Content-Length")) {
						length = Long.parseLong(value);
					} else if (name.equalsIgnoreCase("Transfer-Encoding")) {
						// When chunked is set, readBody ignores Content-Length.
						chunked = value.toLowerCase().contains("chunked");
					} else if (name.equalsIgnoreCase("Content-Type")) {
						responseContentType = value;
					} else if (name.equalsIgnoreCase("Location") && code / 100 == 3) {
						redirect = value;
					} else if (name.equalsIgnoreCase("Set-Cookie")) {
						cookie(value);
					}
				}
				if (code / 100 != 1) {
					// HEAD, 204 and 304 have no body whatever the headers say; a length of 0 reads
					// nothing.
					boolean empty = verb.equals("HEAD") || code == 204 || code == 304;
					readBody(in, empty ? 0 : length, chunked && !empty);
				}
			} while (code / 100 == 1);
		} catch (IOException | RuntimeException e) {
			// The component's own errors pass through unchanged; others go to onError with code 0
			// and are wrapped.
			if (e instanceof CompressionException) {
				throw (CompressionException) e;
			}
			onError(location, 0, e.toString(), "");
			throw new CompressionException(e);
		} finally {
			// Fires even when the exchange fails.
			onDisconnected(0, "Disconnected");
		}
		return redirect;
	}

	private void readBody(InputStream in, long length, boolean chunked) throws IOException {
		// A total of -1 means the length is unknown.
		channels[1].total = chunked ? -1 : length;
		onStartTransfer(1);
		long offset = 0;
		byte[] buffer = new byte[8192];
		while (true) {
			// A length of -1 (no Content-Length and not chunked) reads until the server closes.
			long left = length;
			if (chunked) {
				// The chunk size is hex, and any extension after ";" is ignored: "1a;x=y" gives
				// 26.
				left = Long.parseLong(readLine(in).split(";")[0].trim(), 16);
				if (left == 0) {
					// Trailer lines are read and dropped up to the empty line.
					while (readLine(in).length() > 0) {
						// trailer fields
					}
					break;
				}
			}
			while (left != 0) {
				int n = in.read(buffer, 0, (int) (left < 0 ? buffer.length : Math.min(buffer.length, left)));
				if (n < 0) {
					// An early close is an error only with a known length; reading to close ends
					// normally.
					if (left > 0) {
						throw new IOException("Connection closed before the end of the response.");
					}
					left = 0;
					break;
				}
				// An unknown length stays -1, so the loop keeps reading.
				left -= left < 0 ? 0 : n;
				offset += n;
				byte[] piece = new byte[n];
				System.arraycopy(buffer, 0, piece, 0, n);
				// With an output stream set, the body goes there and getResponseBody stays empty.
				if (outputStream != null) {
					outputStream.write(piece);
				} else {
					responseBody.write(piece);
				}
				onTransfer(1, offset, piece);
			}
			if (!chunked) {
				break;
			}
			// Consumes the CRLF that ends each chunk's data.
			readLine(in);
		}
		onEndTransfer(1);
	}

	/** One line of the reply without its CRLF, one char per byte. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Each byte becomes one char (as Latin-1), and CR is dropped anywhere in the line.
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("Connection closed by the server.");
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private void cookie(String header) {
		String[] parts = header.split(";");
		String[] attrs = {"", "", ""};
		boolean secure = false;
		for (int i = 1; i < parts.length; i++) {
			String[] kv = parts[i].trim().split("=", 2);
			String key = kv[0].toLowerCase();
			// Slots: expires 0, domain 1, path 2. Other attributes except Secure are ignored, and
			// a repeated one keeps its last value.
			int slot = key.equals("expires") ? 0 : key.equals("domain") ? 1 : key.equals("path") ? 2 : -1;
			if (slot >= 0 && kv.length > 1) {
				attrs[slot] = kv[1];
			}
			secure |= key.equals("secure");
		}
		// The first part is name=value; without "=" the value is "".
		String[] nv = parts[0].split("=", 2);
		onSetCookie(nv[0].trim(), nv.length > 1 ? nv[1].trim() : "", attrs[0], attrs[1], attrs[2], secure);
	}

	/** A piece of the body went out (channel 0) or came in (1); offset counts the bytes so far. */
	public void onTransfer(int channel, long offset, byte[] data) {
	}

	/**
	 * code is 0 for a connection or read failure, with the exception text as description.
	 */
	public void onError(String url, int code, String description, String statusLine) {
	}

	/** The connection opened. */
	public void onConnected(int code, String description) {
	}

	/** The connection closed. */
	public void onDisconnected(int code, String description) {
	}

	/** A log line: 1 the request. */
	public void onLog(int severity, String message) {
	}

	/** A header of the reply. */
	public void onHeader(String header, String value) {
	}

	/** A redirect to location; clear accept[0] to stay. */
	public void onRedirect(String location, boolean[] accept) {
	}

	/**
	 * Called for every status line, 1xx interim replies included.
	 */
	public void onStatus(String version, int code, String reason) {
	}

	/** A body starts going out (0) or coming in (1). */
	public void onStartTransfer(int direction) {
	}

	public void onEndTransfer(int direction) {
	}

	/** A cookie the server set. */
	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
	}
}
