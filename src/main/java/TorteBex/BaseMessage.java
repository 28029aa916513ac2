package TorteBex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Sends a message to a mail server by SMTP (RFC 5321): the sender, the recipients (comma
 * separated), the subject, the extra header lines of getExtraHeaders (a subclass adds its MIME headers
 * there), then the message text and the body file if one is set. A bare user name is completed
 * with the sender's domain. A reply of the server other than the one expected ends in a
 * CompressionException with its code and text.
 */
public abstract class BaseMessage implements Mailer {
	/**
	 * The value is in milliseconds and applies to the connect and to every read.
	 */
	private static final int TIMEOUT = 60000;

	/** The charset of the message text. */
	protected CharsetConfig charsetConfig = new CharsetConfig();
	protected byte[] emptyData = new byte[0];
	/** Guards the state of a send. */
	protected Object stateLock = new Object();
	/** Makes the temporary files a body is encoded into. */
	protected TempFiles tempFileFactory = new TempFiles();
	/** Progress of the message data going out (0). */
	protected TransferChannel[] channels = {new TransferChannel()};

	private String mailServer = "";
	private int mailPort = 25;
	private String from = "";
	private String sendTo = "";
	private String subject = "";
	private String messageText = "";
	private String bodyFile = "";

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private String lastReply = "";
	private volatile boolean stopped;
	private boolean sending;
	private int lastByte;
	private long sent;

	/** The charset text is encoded in; never null. */
	public static class CharsetConfig {
		private String charset = "UTF-8";

		public String getCharset() {
			return charset;
		}

		public void setCharset(String charset) {
			this.charset = TextUtil.nullToEmpty(charset);
		}

		/** The bytes of text in the charset, UTF-8 if none. */
		public byte[] encode(String text) {
			// An empty charset, which setCharset(null) stores, falls back to UTF-8; an unknown
			// name throws from Charset.forName.
			return text.getBytes(charset.length() > 0 ? Charset.forName(charset) : StandardCharsets.UTF_8);
		}
	}

	/** The platform's temporary files, under the name a message uses. */
	public static class TempFiles extends BasicPlatformServices {
		public File create() throws CompressionException {
			return createTempFile();
		}
	}

	public BaseMessage(Object parent, Object context) {
	}

	public void setMailServer(String host) {
		mailServer = TextUtil.nullToEmpty(host);
	}

	public void setMailPort(int port) {
		mailPort = port;
	}

	public void setFrom(String value) {
		from = TextUtil.nullToEmpty(value);
	}

	/** The recipients, comma separated. */
	public void setSendTo(String value) {
		sendTo = TextUtil.nullToEmpty(value);
	}

	public void setSubject(String value) {
		subject = TextUtil.nullToEmpty(value);
	}

	public void setCharset(String charset) {
		charsetConfig.setCharset(charset);
	}

	/** Reads ("Name") or changes ("Name=value") a setting. */
	public String config(String setting) throws CompressionException {
		return configure(new MailSettingRequest(setting));
	}

	protected String configure(MailSettingRequest request) throws CompressionException {
		throw new CompressionException(200, "Unknown configuration setting: " + request.getName() + ".");
	}

	/** Clears the addresses, subject, text and attachments. */
	public void reset() throws CompressionException {
		from = "";
		sendTo = "";
		subject = "";
		bodyFile = "";
		writeText("");
		clearAttachments();
	}

	/** The base has no attachments; a subclass clears its own. */
	protected void clearAttachments() {
	}

	/** Sets the message text. */
	public void writeText(String text) throws CompressionException {
		messageText = TextUtil.nullToEmpty(text);
	}

	/** The message text. */
	public String getMessageText() {
		return messageText;
	}

	/** Extra header lines sent after the standard ones; the base has none. */
	public String getExtraHeaders() {
		return "";
	}

	/** A file whose content follows the message text, "" for none. */
	protected void setBodyFile(String path) {
		bodyFile = TextUtil.nullToEmpty(path);
	}

	public boolean isIdle() {
		return !sending;
	}

	public void send() throws CompressionException {
		prepare();
		// State 3 runs the whole send, connecting first if needed; see setState.
		setState(3);
	}

	public void abort() throws CompressionException {
		stop();
	}

	/** Readies a new action. */
	protected void prepare() {
		stopped = false;
	}

	/** Interrupts the current action; it ends in an error. */
	protected void stop() {
		// Closing the socket makes a blocked read or write fail, and failure then reports the
		// error as 171 "Interrupted.".
		stopped = true;
		close();
	}

	protected void reportError(CompressionException error) {
		notifyError(error.getCode(), error.getMessage());
	}

	/** 0 disconnected, 1 connected; 3 sends the message, connecting for it if need be. */
	protected void setState(int state) throws CompressionException {
		if (state != 3) {
			setActive(state != 0);
			return;
		}
		// This records whether a connection was already open, because only a connection opened for
		// this send is closed afterwards.
		boolean connected = socket != null;
		sending = true;
		try {
			setActive(true);
			transmit();
		} finally {
			sending = false;
			if (!connected) {
				setActive(false);
			}
		}
	}

	/** Connects to the mail server and greets it, or says goodbye and disconnects. */
	public void setActive(boolean active) throws CompressionException {
		if (active && socket == null) {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(mailServer, mailPort), TIMEOUT);
				socket.setSoTimeout(TIMEOUT);
				in = new BufferedInputStream(socket.getInputStream());
				out = new BufferedOutputStream(socket.getOutputStream());
				notifyConnectionStatus(0, "Connected to " + mailServer + ":" + mailPort);
				// The server greets with 220 before any command.
				expect(reply(), 220);
				String me = "[" + socket.getLocalAddress().getHostAddress() + "]";
				// EHLO is tried first; if the server refuses it, HELO is sent, and it must be
				// answered with 250 or the connect fails.
				if (command("EHLO " + me) != 250) {
					expect(command("HELO " + me), 250);
				}
			} catch (IOException | RuntimeException e) {
				// Any failure while connecting leaves no half-open socket behind.
				close();
				throw failure(e);
			}
		} else if (!active && socket != null) {
			try {
				// A failed QUIT is ignored, and the socket is closed in any case.
				command("QUIT");
			} catch (IOException | RuntimeException e) {
				// the connection is closed anyway
			} finally {
				close();
			}
		}
	}

	private void close() {
		// socket is cleared before closing, so a second close does nothing and setActive(true)
		// opens a new connection.
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// nothing left to do
			}
			notifyConnectionStatus(0, "Disconnected");
		}
	}

	private CompressionException failure(Exception e) {
		// Once stopped, any error becomes code 171 "Interrupted." instead of the underlying cause.
		if (stopped) {
			return new CompressionException(171, "Interrupted.");
		}
		return e instanceof CompressionException ? (CompressionException) e : new CompressionException(e);
	}

	private String address(String text) {
		text = text.trim();
		// The text between '<' and '>' is the address; without '>', everything after '<' is taken.
		int open = text.indexOf('<');
		if (open >= 0) {
			int close = text.indexOf('>', open);
			text = close > open ? text.substring(open + 1, close) : text.substring(open + 1);
		}
		// from, or the mail server name when from is empty, is what a bare name is completed with.
		return MailAddressUtil.normalizeAddress(text, from.length() > 0 ? from : mailServer);
	}

	private void transmit() throws CompressionException {
		try {
			// Without a sender, "postmaster" is completed like any other bare name.
			String sender = address(from.length() > 0 ? from : "postmaster");
			expect(command("MAIL FROM:<" + sender + ">"), 250);
			List<String> to = new ArrayList<String>();
			for (String r : sendTo.split(",")) {
				if (r.trim().length() > 0) {
					int code = command("RCPT TO:<" + address(r) + ">");
					// 251 (the recipient is not local and the mail will be forwarded) is accepted
					// as well as 250.
					if (code != 251) {
						expect(code, 250);
					}
					// The To header keeps an address containing '@' as written and completes a
					// bare name.
					to.add(r.indexOf('@') < 0 ? address(r) : r.trim());
				}
			}
			// 354 invites the message data.
			expect(command("DATA"), 354);

			StringBuilder head = new StringBuilder();
			head.append("From: ").append(from.length() > 0 ? from : sender).append("\r\n");
			head.append("To: ").append(String.join(", ", to)).append("\r\n");
			head.append("Subject: ").append(encodeWord(subject)).append("\r\n");
			head.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now())).append("\r\n");
			// The Message-ID takes its domain from the sender, from the '@' on; a sender without
			// '@' throws here and the send fails.
			head.append("Message-ID: <").append(MailAddressUtil.buildUniqueId(this, 16)).append('.')
					.append(Long.toString(System.currentTimeMillis(), 36)).append(sender.substring(sender.indexOf('@')))
					.append(">\r\n");
			head.append(TextUtil.normalizeHeader(getExtraHeaders())).append("\r\n");
			// Headers and text go out as UTF-8 whatever the charset setting; only the encoded
			// subject uses that setting.
			byte[] top = head.append(messageText).toString().getBytes(StandardCharsets.UTF_8);
			File file = new File(bodyFile);
			// total counts bytes before CRLF insertion and dot doubling, so it can be lower than
			// what goes over the wire.
			channels[0].total = top.length + (bodyFile.length() > 0 ? file.length() : 0);
			sent = 0;
			// Starting as if just after a line end makes a leading '.' be doubled.
			lastByte = '\n';
			notifyStartTransfer(0);
			writeData(top, top.length);
			if (bodyFile.length() > 0) {
				try (InputStream body = new FileInputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n = body.read(buffer); n >= 0; n = body.read(buffer)) {
						writeData(buffer, n);
					}
				}
			}
			// The data ends with "." on a line of its own, and a CRLF is added first when the data
			// did not end in a line feed.
			out.write((lastByte == '\n' ? ".\r\n" : "\r\n.\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			notifyEndTransfer(0);
			// The server accepts the message with 250 after the final dot.
			expect(reply(), 250);
		} catch (IOException | RuntimeException e) {
			close();
			throw failure(e);
		}
	}

	/** Writes message data with CRLF line ends and a dot doubled at a line start. */
	private void writeData(byte[] data, int length) throws IOException {
		for (int i = 0; i < length; i++) {
			int c = data[i] & 0xff;
			// A bare LF becomes CRLF and an existing CRLF is left alone; a CR with no LF after it
			// passes unchanged.
			if (c == '\n' && lastByte != '\r') {
				out.write('\r');
			}
			// A line starting with '.' gets a second one, so the server does not read it as the
			// end of the data.
			if (c == '.' && lastByte == '\n') {
				out.write('.');
			}
			out.write(c);
			lastByte = c;
		}
		sent += length;
		// Listeners get a copy of only the bytes passed in, before any changes for the wire.
		byte[] piece = new byte[length];
		System.arraycopy(data, 0, piece, 0, length);
		notifyTransfer(0, sent, piece);
		// This is checked after each piece, so an abort stops a long body between reads.
		if (stopped) {
			throw new IOException("Interrupted.");
		}
	}

	/** The text as an RFC 2047 encoded word when it is not plain ASCII. */
	private String encodeWord(String text) {
		for (int i = 0; i < text.length(); i++) {
			// Any char above 126 triggers encoding of the whole subject; control characters do
			// not.
			if (text.charAt(i) > 126) {
				// The charset named in the encoded word matches the bytes that encode produces,
				// which are UTF-8 when no charset is set.
				String cs = charsetConfig.getCharset().length() > 0 ? charsetConfig.getCharset() : "UTF-8";
				return "=?" + cs + "?B?" + Base64.getEncoder().encodeToString(charsetConfig.encode(text)) + "?=";
			}
		}
		return text;
	}

	private int command(String line) throws IOException {
		notifyProtocolLine(mailServer, 1, line, "");
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		return reply();
	}

	/** Reads a reply, all its lines; returns its code and keeps its text. */
	private int reply() throws IOException {
		StringBuilder text = new StringBuilder();
		String line;
		// A '-' after the three-digit code marks a continuation line, as in "250-SIZE"; a line
		// without it ends the reply.
		do {
			StringBuilder sb = new StringBuilder();
			// Bytes are read up to the LF and CRs are dropped; each byte becomes one char, so
			// non-ASCII reply bytes come out as Latin-1.
			for (int c = in.read(); c != '\n'; c = in.read()) {
				if (c < 0) {
					throw new IOException("Connection closed by the mail server.");
				}
				if (c != '\r') {
					sb.append((char) c);
				}
			}
			line = sb.toString();
			notifyProtocolLine(mailServer, 0, line, "");
			text.append(text.length() > 0 ? "\n" : "").append(line);
		} while (line.length() > 3 && line.charAt(3) == '-');
		lastReply = text.toString();
		try {
			// The code comes from the last line; a line shorter than three characters or not
			// numeric becomes an IOException.
			return Integer.parseInt(line.substring(0, 3));
		} catch (RuntimeException e) {
			throw new IOException("Invalid reply of the mail server: " + line);
		}
	}

	private void expect(int code, int wanted) throws CompressionException {
		if (code != wanted) {
			// The error carries the server's code and the full text of its reply.
			throw new CompressionException(code, lastReply);
		}
	}

	/** A protocol line; direction 0 from the server, 1 to it. */
	public void notifyProtocolLine(String server, int direction, String line, String extra) {
	}

	/** The connection changed. */
	public void notifyConnectionStatus(int code, String description) {
	}

	/** The message data has gone out. */
	public void notifyEndTransfer(int direction) {
	}

	/** A piece of the message data went out; offset counts the bytes so far. */
	public void notifyTransfer(int direction, long offset, byte[] data) {
	}

	/** The message data starts going out. */
	public void notifyStartTransfer(int direction) {
	}

	/** An error that did not end the action. */
	public void notifyError(int code, String description) {
	}
}
