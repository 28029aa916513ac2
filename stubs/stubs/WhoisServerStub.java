package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a WHOIS server (RFC 3912), which can't be had here. It listens on loopback, reads
 * one query line, writes the matching record from a data file (whois-records.txt: records parted
 * by blank lines, keyed by the value of their first "Name: value" line) and closes.
 * Run: java -cp target/test-classes stubs.WhoisServerStub [port]
 */
public class WhoisServerStub implements AutoCloseable {
	private final Map<String, String> records = new HashMap<>();
	private final ServerSocket server;

	public WhoisServerStub(int port) throws IOException {
		try (InputStream in = WhoisServerStub.class.getResourceAsStream("/whois-records.txt")) {
			StringBuilder record = new StringBuilder();
			String key = null;
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n", -1)) {
				line = line.stripTrailing();
				if (line.isEmpty() || line.startsWith("#")) {
					if (key != null)
						records.put(key, record.toString());
					key = null;
					record.setLength(0);
				} else {
					if (key == null)
						key = line.substring(line.indexOf(':') + 1).trim().toLowerCase(Locale.ROOT);
					record.append(line).append("\r\n");
				}
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::serve, "whois-stub");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				// Unlike RFC 3912, which ends a query with CRLF, readLine here also accepts a bare
				// LF or CR as the end of the query.
				String query = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
				String key = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
				String answer = records.getOrDefault(key, "No match for \"" + key.toUpperCase(Locale.ROOT) + "\".\r\n");
				OutputStream out = client.getOutputStream();
				out.write(answer.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// next client
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		WhoisServerStub stub = new WhoisServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 4343);
		System.out.println("WHOIS stand-in on 127.0.0.1:" + stub.port());
		Thread.currentThread().join();
	}
}
