package TorteBex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The proxy a component connects through, and the socket layer that opens its connections:
 * type 0 connects directly, 1 through an HTTP CONNECT tunnel, 2 through SOCKS4 and 3 through
 * SOCKS5 (with user name and password authentication when a user is set).
 */
public class ProxySettings {
	private int type = 0;
	private String host = "";
	private int port = 0;
	private String user = "";
	private String password = "";

	public int getType() {
		return type;
	}

	/**
	 * Accepts 0 to 3 only; anything else throws with code 201.
	 */
	public void setType(int type) throws CompressionException {
		if (type < 0 || type > 3)
			throw new CompressionException(201, "The Enum value '" + type + "' is invalid.");
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host == null ? "" : host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Accepts 0 to 65535; anything else throws with code 202.
	 */
	public void setPort(int port) throws CompressionException {
		if (port < 0 || port > 65535)
			throw new CompressionException(202, "Invalid port: " + port);
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	/**
	 * Opens a connection to host:port, through the proxy when one is set. A timeout of 0 waits
	 * forever.
	 */
	public Socket connect(String target, int targetPort, int timeoutMillis) throws IOException {
		Socket socket = new Socket();
		try {
			// Set before connecting, so the proxy handshake reads also time out after
			// timeoutMillis.
			socket.setSoTimeout(timeoutMillis);
			if (type == 0) {
				socket.connect(new InetSocketAddress(target, targetPort), timeoutMillis);
				return socket;
			}
			// When a proxy is used, the socket connects to the proxy's host and port. The target
			// is named only in the handshake.
			socket.connect(new InetSocketAddress(host, port), timeoutMillis);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			if (type == 1)
				tunnel(in, out, target, targetPort);
			else if (type == 2)
				socks4(in, out, target, targetPort);
			else
				socks5(new DataInputStream(in), out, target, targetPort);
			return socket;
		} catch (IOException | RuntimeException e) {
			socket.close();
			throw e;
		}
	}

	private void tunnel(InputStream in, OutputStream out, String target, int targetPort) throws IOException {
		String authority = target + ":" + targetPort;
		// The request line is followed by a Host header giving the same host:port.
		StringBuilder request = new StringBuilder("CONNECT " + authority + " HTTP/1.1\r\nHost: " + authority + "\r\n");
		// Basic credentials are user:password in UTF-8 and Base64, sent only when a user is set.
		if (user.length() > 0)
			request.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.UTF_8))).append("\r\n");
		out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		// The reply head is read byte by byte, so no byte of the tunnelled data is taken.
		String status = readLine(in);
		// Header lines are read and dropped until the empty line that ends the reply head.
		for (String line = status; line.length() > 0; )
			line = readLine(in);
		String[] parts = status.split(" ", 3);
		// Accepts any 2xx code, taken from the second space-separated field of the status line.
		if (parts.length < 2 || !parts[1].startsWith("2"))
			throw new IOException("Proxy tunnel refused: " + status);
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Carriage returns are dropped, so lines ending in CRLF or LF give the same text. End of
		// stream throws.
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new IOException("Proxy closed the connection.");
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	private void socks4(InputStream in, OutputStream out, String target, int targetPort) throws IOException {
		// SOCKS4 carries only an IPv4 address, so the name is resolved on this side.
		InetAddress address = InetAddress.getByName(target);
		if (!(address instanceof Inet4Address))
			throw new IOException("SOCKS4 needs an IPv4 address for " + target);
		byte[] userId = user.getBytes(StandardCharsets.ISO_8859_1);
		// Layout: version 4, command 1 (connect), port big-endian, 4 address bytes and the user
		// ID. The last byte is left 0 to end the ID; for user "ab" the request is 11 bytes.
		byte[] request = new byte[9 + userId.length];
		request[0] = 4;
		request[1] = 1;
		request[2] = (byte) (targetPort >> 8);
		request[3] = (byte) targetPort;
		System.arraycopy(address.getAddress(), 0, request, 4, 4);
		System.arraycopy(userId, 0, request, 8, userId.length);
		out.write(request);
		out.flush();
		// readNBytes returns fewer bytes only at end of stream, which is caught by the length
		// check. Code 90 means granted.
		byte[] reply = new DataInputStream(in).readNBytes(8);
		if (reply.length < 8 || reply[1] != 90)
			throw new IOException("SOCKS4 request rejected" + (reply.length < 2 ? "." : ": code " + (reply[1] & 0xFF)));
	}

	private void socks5(DataInputStream in, OutputStream out, String target, int targetPort) throws IOException {
		boolean auth = user.length() > 0;
		// Offers method 0 (no authentication), and method 2 (user name and password) as well when
		// a user is set.
		out.write(auth ? new byte[] { 5, 2, 0, 2 } : new byte[] { 5, 1, 0 });
		out.flush();
		// The reply is a version byte and a method byte; the mask keeps the method.
		int method = in.readUnsignedShort() & 0xFF;
		if (method == 2 && auth) {
			byte[] u = user.getBytes(StandardCharsets.UTF_8);
			byte[] p = password.getBytes(StandardCharsets.UTF_8);
			// Subnegotiation version 1, then the user name and password, each after a one-byte
			// length.
			out.write(1);
			out.write(u.length);
			out.write(u);
			out.write(p.length);
			out.write(p);
			out.flush();
			if ((in.readUnsignedShort() & 0xFF) != 0)
				throw new IOException("SOCKS5 authentication failed.");
		} else if (method != 0) {
			throw new IOException("SOCKS5 proxy accepts none of the offered methods.");
		}
		byte[] name = target.getBytes(StandardCharsets.ISO_8859_1);
		// Address type 3 sends the host name as given, so the proxy resolves it.
		out.write(new byte[] { 5, 1, 0, 3, (byte) name.length });
		out.write(name);
		out.write(targetPort >> 8);
		out.write(targetPort);
		out.flush();
		byte[] head = new byte[4];
		in.readFully(head);
		if (head[1] != 0)
			throw new IOException("SOCKS5 request rejected: code " + head[1]);
		// The bound address and port that follow are read and dropped.
		int skip = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
		// The 2 extra bytes are the bound port. For type 3 the length byte was read just before.
		in.readFully(new byte[skip + 2]);
	}
}
