package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Address;
import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/** EmailMessage against a GreenMail SMTP server on loopback. */
class EmailMessageTest {
	static GreenMail server;

	@BeforeAll
	static void startServer() {
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		server.start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void purge() throws Exception {
		server.purgeEmailFromAllMailboxes();
	}

	static EmailMessage message(Object listener) {
		EmailMessage msg = new EmailMessage(listener, null);
		msg.setMailServer("127.0.0.1");
		msg.setMailPort(server.getSmtp().getPort());
		msg.setFrom("Alice <alice@example.org>");
		msg.setSendTo("bob@example.org, carol");
		return msg;
	}

	@Test
	void sendTextWithAttachments(@TempDir Path dir) throws Exception {
		byte[] binary = new byte[3000];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = (byte) (i * 7);
		}
		Path a = Files.write(dir.resolve("data.bin"), binary);
		Path b = Files.write(dir.resolve("notes.txt"), ".dot first\nsecond\n".getBytes("UTF-8"));
		EmailMessage msg = message(null);
		msg.setSubject("Quarterly report");
		msg.writeText("Hello Bob,\r\nthe report is attached. Grüße\r\n");
		msg.addAttachment(a.toString());
		msg.addAttachment(b.toString());
		msg.send();
		msg.send();

		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(4, received.length); // two sends to two mailboxes
		MimeMessage m = received[3];
		assertEquals("Alice <alice@example.org>", m.getFrom()[0].toString());
		Set<String> to = new HashSet<String>();
		for (Address r : m.getAllRecipients()) {
			to.add(r.toString());
		}
		assertEquals(Set.of("bob@example.org", "carol@example.org"), to);
		assertEquals("Quarterly report", m.getSubject());
		Multipart mp = (Multipart) m.getContent();
		assertEquals(3, mp.getCount());
		assertEquals("Hello Bob,\r\nthe report is attached. Grüße\r\n", mp.getBodyPart(0).getContent());
		assertEquals("quoted-printable", mp.getBodyPart(0).getHeader("Content-Transfer-Encoding")[0]);
		for (int i = 1; i <= 2; i++) {
			BodyPart part = mp.getBodyPart(i);
			assertEquals("base64", part.getHeader("Content-Transfer-Encoding")[0]);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			part.getDataHandler().writeTo(bytes);
			assertArrayEquals(Files.readAllBytes(i == 1 ? a : b), bytes.toByteArray());
			assertEquals(i == 1 ? "data.bin" : "notes.txt", part.getFileName());
		}

		// A send that fails on a missing attachment leaves no part behind for the next send.
		server.purgeEmailFromAllMailboxes();
		EmailMessage retry = message(null);
		retry.writeText("see attached");
		retry.addAttachment(dir.resolve("late.txt").toString());
		assertThrows(CompressionException.class, retry::send);
		Files.write(dir.resolve("late.txt"), "late".getBytes("UTF-8"));
		retry.send();
		assertEquals(2, ((Multipart) server.getReceivedMessages()[0].getContent()).getCount());

		// Without attachments the text part alone is the message, its charset and encoding named.
		server.purgeEmailFromAllMailboxes();
		EmailMessage plain = message(null);
		plain.writeText("Preis 12 \u20ac, caf\u00e9.\r\nok");
		plain.send();
		assertEquals("Preis 12 \u20ac, caf\u00e9.\r\nok", server.getReceivedMessages()[0].getContent());
	}

	@Test
	void abortAndServerError() throws Exception {
		EmailMessage[] holder = new EmailMessage[2];
		MessageListener aborter = new MessageListener() {
			public void onProtocolLine(String server, int direction, String line) {
			}
			public void onConnectionStatus(int code, String description) {
			}
			public void onEndTransfer(int direction) {
			}
			public void onTransfer(int direction, long offset, int percentDone) {
				if (holder[1] == null) { // the first send only
					holder[1] = holder[0];
					holder[0].abort();
				}
			}
			public void onStartTransfer(int direction) {
			}
			public void onError(int code, String description) {
			}
		};
		EmailMessage msg = holder[0] = message(aborter);
		msg.writeText("never delivered");
		assertThrows(CompressionException.class, msg::send);
		assertTrue(msg.isIdle());
		Thread.sleep(200);
		assertEquals(0, server.getReceivedMessages().length);

		EmailMessage bad = message(null);
		bad.setSendTo(""); // DATA without a recipient
		bad.writeText("text");
		CompressionException e = assertThrows(CompressionException.class, bad::send);
		assertEquals(503, e.getCode());
		assertEquals("503 RCPT command(s) required", e.getMessage());
		msg.send(); // the aborted message goes out on a new try
		assertEquals(2, server.getReceivedMessages().length);
	}

	@Test
	void uniqueIdsAndAddresses() {
		EmailMessage mailer = new EmailMessage(null, null);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 1000; i++) {
			String id = MailAddressUtil.buildUniqueId(mailer, 16);
			assertTrue(id.length() <= 8, id);
			ids.add(id);
		}
		assertEquals(1000, ids.size());
		assertEquals("john@example.org", MailAddressUtil.normalizeAddress("john", "<admin@example.org>"));
		assertEquals("john@example.org", MailAddressUtil.normalizeAddress("john", "Admin <admin@example.org>"));
		assertEquals("john@example.org", MailAddressUtil.normalizeAddress("john", "example.org"));
		assertEquals("john@other.org", MailAddressUtil.normalizeAddress("john@other.org", "admin@example.org"));
	}
}
