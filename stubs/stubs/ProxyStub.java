package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a proxy server (tinyproxy, dante): on one loopback port it serves HTTP CONNECT
 * tunnels, SOCKS4 and SOCKS5 (no authentication), told apart by the first byte, and relays the
 * bytes both ways. Each tunnel opened is logged as "PROTOCOL host:port".
 * Run: java -cp target/test-classes stubs.ProxyStub [port]
 */
public class ProxyStub implements AutoCloseable {
	public final List<String> tunnels = new CopyOnWriteArrayList<>();
	private final ServerSocket server;

	public ProxyStub(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		start(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					start(() -> handle(client));
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	public int port() {
		return server.getLocalPort();
	}

	private static void start(Runnable job) {
		Thread t = new Thread(job, "proxy-stub");
		t.setDaemon(true);
		t.start();
	}

	private void handle(Socket client) {
		try (client) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			int version = in.readUnsignedByte();
			String host;
			int port;
			if (version == 4) {
				in.readUnsignedByte();
				port = in.readUnsignedShort();
				byte[] ip = in.readNBytes(4);
				while (in.readUnsignedByte() != 0) {
					// user id
				}
				host = InetAddress.getByAddress(ip).getHostAddress();
			} else if (version == 5) {
				byte[] methods = in.readNBytes(in.readUnsignedByte());
				boolean none = false;
				for (byte m : methods)
					none |= m == 0;
				out.write(new byte[] { 5, (byte) (none ? 0 : 0xFF) });
				if (!none)
					return;
				in.readNBytes(4);
				host = new String(in.readNBytes(in.readUnsignedByte()), StandardCharsets.ISO_8859_1);
				port = in.readUnsignedShort();
			} else {
				String line = (char) version + readLine(in);
				while (!readLine(in).isEmpty()) {
					// headers
				}
				String authority = line.split(" ")[1];
				host = authority.substring(0, authority.lastIndexOf(':'));
				port = Integer.parseInt(authority.substring(authority.lastIndexOf(':') + 1));
			}
			try (Socket target = new Socket(host, port)) {
				if (version == 4)
					out.write(new byte[] { 0, 90, 0, 0, 0, 0, 0, 0 });
				else if (version == 5)
					out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
				else
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				tunnels.add((version == 4 ? "SOCKS4 " : version == 5 ? "SOCKS5 " : "TUNNEL ") + host + ":" + port);
				start(() -> relay(in, target));
				target.getInputStream().transferTo(out);
			}
		} catch (IOException e) {
			// the client or target went away
		}
	}

	private static void relay(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n' && c >= 0; c = in.read())
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		ProxyStub stub = new ProxyStub(args.length > 0 ? Integer.parseInt(args[0]) : 1080);
		System.out.println("Proxy stand-in on 127.0.0.1:" + stub.port());
		Thread.currentThread().join();
	}
}
