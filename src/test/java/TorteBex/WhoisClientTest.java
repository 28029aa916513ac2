package TorteBex;

import org.junit.jupiter.api.Test;
import stubs.ProxyStub;
import stubs.WhoisServerStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the client against local stub servers, so no real lookup service is reached.
 */
class WhoisClientTest {
	private static WhoisClient client(int port) {
		WhoisClient client = new WhoisClient();
		client.setHost("127.0.0.1");
		// The default port is the one used to reach the stub.
		client.setDefaultPort(port);
		return client;
	}

	@Test
	void queryReturnsTheServersRecord() throws Exception {
		// Port 0 lets the system pick a free port.
		try (WhoisServerStub server = new WhoisServerStub(0)) {
			WhoisClient client = client(server.port());
			List<String> events = new ArrayList<>();
			client.setListener(new WhoisListener() {
				public void onMessage(int code, String text) { events.add("message " + code); }
				public void onRecord(String query, int code, String text) { events.add("record " + query); }
				public void onWarning(int code, String text) { events.add("warning"); }
				public void onError(int code, String text) { events.add("error"); }
			});
			String answer = client.query("example.com");
			// The listener sees message 1 before the record and message 2 after it.
			assertEquals(List.of("message 1", "record example.com", "message 2"), events);
			assertTrue(answer.contains("Domain Name: EXAMPLE.COM"), answer);
			assertTrue(answer.contains("Name Server: B.IANA-SERVERS.NET"), answer);
			// The reply comes back as the server sent it, CRLF included.
			assertEquals("No match for \"NOSUCH.TEST\".\r\n", client.query("nosuch.test"));
			assertEquals("127.0.0.1", client.getServer());
		}
	}

	@Test
	void queryReachesTheServerThroughEachProxyType() throws Exception {
		try (WhoisServerStub server = new WhoisServerStub(0); ProxyStub proxy = new ProxyStub(0)) {
			for (String type : new String[] { "TUNNEL", "SOCKS4", "SOCKS5" }) {
				WhoisClient client = client(server.port());
				client.setProxyTypeName(type);
				client.setProxyHost("127.0.0.1");
				client.setProxyPort(proxy.port());
				assertEquals(type, client.getProxyTypeName());
				assertTrue(client.query("EXAMPLE.ORG").contains("Public Interest Registry"), type);
				// The proxy logs the type and target of each tunnel; the last entry belongs to
				// this query.
				assertEquals(type + " 127.0.0.1:" + server.port(), proxy.tunnels.get(proxy.tunnels.size() - 1));
			}
			assertEquals(3, proxy.tunnels.size());
		}
	}

	@Test
	void unknownProxyTypeRefusedConnectionAndTimeoutRaiseWrappedException() throws Exception {
		WhoisClient client = new WhoisClient();
		// An unknown proxy type fails when it is set, not at query time.
		WrappedException e = assertThrows(WrappedException.class, () -> client.setProxyTypeName("HTTPS"));
		assertEquals("The Enum string value 'HTTPS' is invalid.", e.getMessage());

		int closedPort;
		// The port is bound and then closed, so nothing listens on it and the connection is
		// refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		e = assertThrows(WrappedException.class, () -> client(closedPort).query("example.com"));
		assertTrue(e.getMessage().contains("Connection refused"), e.getMessage());

		// A server that takes the connection but never answers.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			WhoisClient slow = client(silent.getLocalPort());
			// The silent server never answers, so the query ends in a timeout with error code 301.
			slow.setTimeout(1);
			e = assertThrows(WrappedException.class, () -> slow.query("example.com"));
			assertTrue(e.getMessage().startsWith("Timeout"), e.getMessage());
			assertEquals(301, e.getErrorCode());
		}
	}
}
