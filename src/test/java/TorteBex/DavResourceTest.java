package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DavResource against Tomcat's WebdavServlet on loopback. */
class DavResourceTest {
	/**
	 * Shared by all tests; the server starts once.
	 */
	static Tomcat tomcat;
	static String base;

	@BeforeAll
	static void startServer(@TempDir Path dir) throws Exception {
		tomcat = new Tomcat();
		tomcat.setBaseDir(dir.toString());
		tomcat.setHostname("127.0.0.1");
		// Port 0 lets the OS pick a free port. The real one is read after start.
		tomcat.setPort(0);
		Path docs = Files.createDirectory(dir.resolve("dav"));
		Context ctx = tomcat.addContext("", docs.toString());
		Wrapper dav = Tomcat.addServlet(ctx, "dav", new WebdavServlet());
		// Without this, WebdavServlet refuses PUT, DELETE, MKCOL, LOCK and the other write
		// methods.
		dav.addInitParameter("readonly", "false");
		dav.addInitParameter("listings", "true");
		ctx.addServletMappingDecoded("/*", "dav");
		// Binds the connector to loopback only.
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.start();
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/";
	}

	@AfterAll
	static void stopServer() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Fails unless r throws CompressionException, and returns its code, which is the HTTP status.
	 */
	static int status(Runnable r) {
		return assertThrows(CompressionException.class, r::run).getCode();
	}

	@Test
	void putGetAndCopyBody() {
		DavResource dav = new DavResource(null, null);
		dav.getConnectionSettings().setUserName("alice"); // kept across requests
		// Non-ASCII text checks that body bytes pass unchanged.
		byte[] data = "héllo wörld".getBytes(StandardCharsets.UTF_8);
		dav.put(base + "put.txt", data);
		dav.get(base + "put.txt");
		assertArrayEquals(data, dav.getResponseBody());
		dav.setBody("from the body");
		dav.copyBody(base + "body.txt");
		dav.get(base + "body.txt");
		assertEquals("from the body", new String(dav.getResponseBody(), StandardCharsets.UTF_8));
		assertTrue(dav.getStatusLine().startsWith("HTTP/1.1 200"), dav.getStatusLine());
		assertEquals("alice", dav.getConnectionSettings().getUserName());
	}

	@Test
	void collectionsCopyMoveDelete() {
		DavResource dav = new DavResource(null, null);
		dav.makeCollection(base + "col/");
		dav.put(base + "col/a.txt", new byte[] {1, 2, 3});
		dav.copy(base + "col/a.txt", base + "col/b.txt");
		// Moving removes the source, so b.txt is gone.
		dav.move(base + "col/b.txt", base + "col/c.txt");
		assertEquals(404, status(() -> dav.get(base + "col/b.txt")));
		dav.get(base + "col/c.txt");
		assertArrayEquals(new byte[] {1, 2, 3}, dav.getResponseBody());
		// Deleting the collection removes its members too.
		dav.delete(base + "col/");
		assertEquals(404, status(() -> dav.get(base + "col/a.txt")));
	}

	@Test
	void lockRefreshUnlock() {
		DavResource dav = new DavResource(null, null);
		dav.setLockScope("exclusive");
		dav.setLockType("write");
		dav.setOwnerHref("mailto:alice@example.org");
		dav.setTimeout(600);
		dav.lock(base + "locked.txt");
		// LOCK on a URL that does not exist yet creates it.
		assertEquals("201", dav.statusCode(dav.getStatusLine())); // a new URL: 201 Created
		String token = dav.getLockToken();
		assertTrue(token.length() > 0);
		assertEquals("exclusive", dav.getLockScope());
		assertEquals("write", dav.getLockType());
		assertTrue(dav.getTimeout() > 0);

		DavResource other = new DavResource(null, null);
		// Without the token another client gets 423 Locked.
		assertEquals(423, status(() -> other.put(base + "locked.txt", new byte[] {1})));
		// Locking again with the held token refreshes the lock, and the token is unchanged.
		dav.lock(base + "locked.txt"); // refresh
		assertEquals(token, dav.getLockToken());
		dav.unlock(base + "locked.txt");
		other.put(base + "locked.txt", new byte[] {1});

		DavResource none = new DavResource(null, null);
		none.setLockToken("opaquelocktoken:none");
		assertThrows(CompressionException.class, () -> none.unlock(base + "locked.txt"));
	}

	@Test
	void listAndPatchProperties() {
		DavResource dav = new DavResource(null, null);
		dav.makeCollection(base + "list/");
		dav.put(base + "list/one.txt", new byte[] {1, 2});
		dav.put(base + "list/two.txt", new byte[] {3});
		// Depth 2 yields the collection itself plus its two files, 3 entries, with the collection
		// first.
		dav.setDepth(2);
		dav.findPropertyNames(base + "list/");
		assertEquals(3, dav.getResources().size());
		DavResourceEntry dir = (DavResourceEntry) dav.getResources().get(0);
		assertEquals("collection", dir.getResourceType());
		assertTrue(dav.getResources().stream().anyMatch(r -> ((DavResourceEntry) r).getHref().endsWith("/list/one.txt")));
		// "name=value" sets an option, and a bare name reads it back as a string.
		dav.config("MaxResources=1");
		assertEquals("1", dav.config("MaxResources"));
		dav.findPropertyNames(base + "list/");
		assertEquals(1, dav.getResources().size());

		dav.setDepth(1);
		dav.findProperties(base + "list/one.txt"); // no listener attached
		assertEquals("2", dav.getPropertyValue("getcontentlength"));

		String one = base + "list/one.txt";
		patch(dav, "red", 1, one);
		// Each patched property carries its own status line.
		assertTrue(dav.getProperty(0).getStatus().contains(" 200"), dav.getProperty(0).getStatus());
		dav.listPropertyNames(one);
		assertEquals("urn:example:props", dav.getProperty(dav.indexOfProperty("color")).getNamespace());
		// With no url this only leaves a one-entry list naming color, so findProperties asks for
		// it and gets the value set by the first patch.
		patch(dav, "", 0, null);
		dav.findProperties(one);
		assertEquals("red", dav.getPropertyValue("color"));
		// Operation 2 removes the property.
		patch(dav, "", 2, one);
		dav.listPropertyNames(one);
		assertEquals(-1, dav.indexOfProperty("color"));
		assertThrows(CompressionException.class, () -> dav.patchProperties(one));

		// an emptied slot that still has a value is not reused, and the search ends
		dav.reset();
		dav.setProperty("a", "1");
		dav.setProperty("b", "2");
		dav.getProperty(0).setName("");
		// Slot 0 has an empty name but still holds "1". It must not be reused, and the timeout
		// catches a search that never ends.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> dav.setProperty("c", "3"));
		assertEquals(3, dav.getPropertyCount());
		// Growing the list adds slots with empty names, not null ones.
		dav.getProperties().setSize(4);
		assertEquals("", dav.getProperty(3).getName());
	}

	/** Makes the property list just Z:color with this value and operation, and patches url if given. */
	static void patch(DavResource dav, String value, int operation, String url) {
		dav.reset();
		dav.addNamespace("Z", "urn:example:props");
		dav.setProperty("color", value);
		dav.getProperty(0).setNamespace("urn:example:props");
		dav.getProperty(0).setOperation(operation);
		if (url != null) {
			dav.patchProperties(url);
		}
	}

	@Test
	void eventsAndErrors() {
		List<String> events = new ArrayList<String>();
		ResourceListener listener = new ResourceListener() {
			public void fireTransfer(int channel, long offset, int percentDone, byte[] data) {
				events.add("transfer " + channel + " " + offset + " " + percentDone + " " + data.length);
			}
			public void fireError(String url, int code, String description) {
				events.add("error " + code);
			}
			public void fireConnected(int code, String description) {
				events.add("connected");
			}
			public void fireDisconnected(int code, String description) {
				events.add("disconnected");
			}
			public void fireLog(int severity, String message) {
				events.add("log " + message);
			}
			public void fireHeader(String header, String value) {
				events.add("header " + header.toLowerCase());
			}
			public void fireRedirect(String location, boolean[] accept) {
			}
			public void fireStatus(String version, int code, String reason) {
				events.add("status " + version + " " + code);
			}
			public void fireStartTransfer(int direction) {
			}
			public void fireEndTransfer(int direction) {
			}
			public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
			}
			public void fireExternal(String name, String value) {
			}
			public void fireResource(String href, String modifyDate, String createDate, String displayName,
					String contentType, String resourceType) {
				events.add("resource " + href);
			}
		};
		DavResource dav = new DavResource(listener, null);
		dav.put(base + "ev.txt", new byte[10]);
		// Drops the events from the PUT.
		events.clear();
		dav.get(base + "ev.txt");
		assertTrue(events.contains("log GET " + base + "ev.txt"), events.toString());
		assertTrue(events.contains("status HTTP/1.1 200"), events.toString());
		assertTrue(events.contains("header content-length"), events.toString());
		// Channel 1, offset 10, 100 percent, 10 bytes: the whole body arrives in one event.
		assertTrue(events.contains("transfer 1 10 100 10"), events.toString());
		// The connection is closed after each request, so disconnected comes last.
		assertEquals("disconnected", events.get(events.size() - 1));

		dav.findPropertyNames(base + "ev.txt");
		// The href is the path without scheme and host.
		assertTrue(events.contains("resource /ev.txt"), events.toString());

		events.clear();
		CompressionException e = assertThrows(CompressionException.class, () -> dav.get(base + "missing.txt"));
		assertEquals(404, e.getCode());
		assertTrue(e.getMessage().startsWith("HTTP/1.1 404"), e.getMessage());
		// The error event fires before the exception is thrown.
		assertTrue(events.contains("error 404"), events.toString());
	}
}
