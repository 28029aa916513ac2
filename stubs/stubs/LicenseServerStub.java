package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's licence activation server, which can't be had here. It listens on
 * loopback and refuses every activation request, as no licence is ever issued to this build.
 * Run: java -cp target/test-classes stubs.LicenseServerStub [port]
 */
public class LicenseServerStub implements AutoCloseable {
	private final HttpServer server;

	public LicenseServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] answer = "No license can be activated for this node.".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(403, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** The URL the installer's excel.license.server setting takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/activate";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		LicenseServerStub stub = new LicenseServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(stub.url());
	}
}
