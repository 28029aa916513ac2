package TorteBex;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.EventQueue;
import java.awt.event.InvocationEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

class PlatformHelpersTest {
	@TempDir
	Path dir;

	@Test
	void platformServicesBindsReusableUdpAndPresizesFilesUnderTheBasicNames() throws Exception {
		// The same socket reports reuse only through PlatformServices, never through
		// BasicPlatformServices.
		BasicPlatformServices platform = new PlatformServices();
		try (DatagramSocket socket = platform.createDatagramSocket(InetAddress.getLoopbackAddress(), 0, true)) {
			assertTrue(socket.isBound());
			assertTrue(platform.allowsReuse(socket));
			assertFalse(new BasicPlatformServices().allowsReuse(socket));
		}
		// The file is sized to the given length, and the file pointer is left at that end.
		try (RandomAccessFile file = platform.openRandomAccessFile(dir.resolve("sized").toString(), 100)) {
			assertEquals(100, file.length());
			assertEquals(100, file.getFilePointer());
		}
	}

	@Test
	void tempFileManagerTruncatesFilesAndSkipsTakenTempNames() throws Exception {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Path path = dir.resolve("data");
		Files.write(path, data);
		BasicPlatformServices files = new BasicPlatformServices();
		// An existing larger file is cut to the given size, its first 5000 bytes are kept, and a
		// size of 0 empties it.
		try (RandomAccessFile file = files.openRandomAccessFile(path.toString(), 5000)) {
			assertEquals(5000, file.getFilePointer());
		}
		assertArrayEquals(Arrays.copyOf(data, 5000), Files.readAllBytes(path));
		files.openRandomAccessFile(path.toString(), 0).close();
		assertEquals(0, Files.size(path));

		// createTempFileIn does not create the file; the counter skips a name only once a file
		// with that name exists.
		File first = files.createTempFileIn(dir.toString());
		assertEquals("ipw" + Thread.currentThread().hashCode() + "0.tmp", first.getName());
		assertTrue(first.createNewFile());
		assertEquals("ipw" + Thread.currentThread().hashCode() + "1.tmp", files.createTempFileIn(dir.toString()).getName());
	}

	@Test
	void systemUtilsResolvesByFamilyAndSnapshotsHashtableKeys() {
		assertTrue(SystemUtils.resolveAddress("localhost", false).isLoopbackAddress());
		// Asking for IPv6 with an IPv4 literal fails instead of falling back to IPv4.
		AsnException e = assertThrows(AsnException.class, () -> SystemUtils.resolveHostAddress("127.0.0.1", true));
		assertEquals("Could not detect an IPv6 address for hostname \"127.0.0.1\".", e.getMessage());

		Hashtable<String, String> table = new Hashtable<>();
		table.put("a", "1");
		// The enumeration holds the keys as they were at the call, so "b" is never seen.
		ObjectEnumeration keys = SystemUtils.keyEnumeration(table);
		table.put("b", "2");
		assertEquals("a", keys.nextElement());
		assertFalse(keys.hasMoreElements());

		// Null is searched for like any other element; the search from index 1 skips the x at 0.
		Vector<String> v = new Vector<>(Arrays.asList("x", null, "x"));
		assertEquals(1, SystemUtils.vectorIndexOf(v, null));
		assertEquals(2, SystemUtils.vectorIndexOfFrom(v, "x", 1));
		assertEquals(2, SystemUtils.vectorLastIndexOf(v, "x"));
	}

	@Test
	void eventPumpDispatchesWaitingEventsHeadless() throws Exception {
		System.setProperty("java.awt.headless", "true");
		List<String> ran = new ArrayList<>();
		EventQueue.invokeAndWait(() -> {
			EventHost host = new EventHost();
			host.setPumpRequested(true);
			// The first pump installs a PumpEventQueue; events posted from inside invokeAndWait
			// would otherwise wait until this block returns.
			EventPump.pumpEvents(host);
			assertTrue(EventPump.eventQueue instanceof PumpEventQueue);
			EventPump.eventQueue.postEvent(new InvocationEvent(this, () -> ran.add("first")));
			EventPump.eventQueue.postEvent(new InvocationEvent(this, () -> ran.add("second")));
			// Still inside the dispatch thread: only the pump can run them now.
			EventPump.pumpEvents(host);
			assertEquals(List.of("first", "second"), ran);
		});
	}

	@Test
	void pendingOperationRunsOnlyTheLastDeferredCallAndWakesWaiters() throws Exception {
		List<String> calls = new ArrayList<>();
		OperationHost owner = new OperationHost() {
			@Override
			public void performKey(String key) {
				calls.add("key " + key);
			}

			@Override
			public void performFetchNamed(String name, CompressionException target) {
				// Deferred calls are run while the owner's syncLock is held.
				assertTrue(Thread.holdsLock(syncLock));
				calls.add("fetch " + name);
			}
		};
		PendingOperation op = new PendingOperation(owner);
		op.deferKey("k");
		// This replaces the deferred key call, so only the fetch runs.
		op.deferFetchNamed("n", null);
		assertFalse(op.isIdle());
		Thread waiter = new Thread(() -> {
			synchronized (owner.syncLock) {
				SystemUtils.waitIndefinitely(owner.syncLock);
			}
		});
		// The waiter is started while the lock is held and must be BLOCKED before the lock is
		// released, and WAITING before runPending; otherwise the notify could come before the wait
		// and be lost.
		synchronized (owner.syncLock) {
			waiter.start();
			while (waiter.getState() != Thread.State.BLOCKED)
				Thread.sleep(5);
		}
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		op.runPending();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		// runPending also wakes the threads waiting on syncLock, which is why the waiter has
		// ended.
		assertEquals(List.of("fetch n"), calls);
		assertTrue(op.isIdle());
	}
}
