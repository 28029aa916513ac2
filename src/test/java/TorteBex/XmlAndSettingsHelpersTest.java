package TorteBex;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class XmlAndSettingsHelpersTest {
	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	@Test
	void xmlWriterWritesWellFormedEscapedXml() throws Exception {
		List<String> events = new ArrayList<>();
		XmlWriter writer = new XmlWriter((code, text) -> events.add(code + " " + text));
		writer.startTag("feed");
		writer.setNamespaceAttribute("xmlns", "a", "urn:a");
		writer.setAttribute("title", "Tom & \"Jerry\"");
		assertEquals("Tom & \"Jerry\"", writer.getAttributeValue("title"));
		writer.startTag("a:item");
		writer.writeText("1 < 2 & 3 > 2");
		writer.endTag("a:item");
		writer.startTag("empty");
		writer.endTag("empty");
		writer.startTag("code");
		writer.writeCData("x]]>y");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.writeTo(out);
		writer.endDocument();

		Element root = parse(out.toByteArray()).getDocumentElement();
		assertEquals("Tom & \"Jerry\"", root.getAttribute("title"));
		assertEquals("1 < 2 & 3 > 2", root.getElementsByTagName("a:item").item(0).getTextContent());
		assertEquals("x]]>y", root.getElementsByTagName("code").item(0).getTextContent());
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("\r\n\t<empty/>"));

		WrappedException e = assertThrows(WrappedException.class, () -> writer.endTag("other"));
		assertEquals("No element is open.", e.getMessage());
		assertEquals(List.of("603 No element is open."), events);
	}

	@Test
	void atomEntryWriterWritesEntryWithLinkAttributes() throws Exception {
		ValueItem columns = new ValueItem();
		columns.setValue("rss:title", "News & more");
		columns.setValue("atom:content", "Body");
		columns.setValue("atom:link#", "first");
		columns.setValue("atom:link#", "second <b> & more");
		columns.setValue("atom:link@href#", "http://localhost/1");
		columns.setValue("atom:link@href#", "http://localhost/2");
		columns.setValue("atom:link@title#", "One");
		columns.setValue("atom:link@title#", "Two");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new AtomEntryWriter().write(new OutputStreamWriter(out, StandardCharsets.UTF_8), new FeedItem(columns), "record");

		Element entry = parse(out.toByteArray()).getDocumentElement();
		assertEquals("entry", entry.getTagName());
		assertEquals("News & more", entry.getElementsByTagName("title").item(0).getTextContent());
		assertEquals("Body", entry.getElementsByTagName("content").item(0).getTextContent());
		Element link = (Element) entry.getElementsByTagName("link").item(1);
		assertEquals("second <b> & more", link.getTextContent());
		assertEquals("http://localhost/2", link.getAttribute("href"));
		assertEquals("Two", link.getAttribute("title"));
		assertEquals(0, entry.getElementsByTagName("category").getLength()); // no category columns

		// categories given by their attributes alone are each written, with no text
		columns.setValue("atom:category@term#", "a");
		columns.setValue("atom:category@term#", "b");
		out.reset();
		new AtomEntryWriter().write(new OutputStreamWriter(out, StandardCharsets.UTF_8), new FeedItem(columns), "record");
		entry = parse(out.toByteArray()).getDocumentElement();
		assertEquals(2, entry.getElementsByTagName("category").getLength());
		assertEquals("b", ((Element) entry.getElementsByTagName("category").item(1)).getAttribute("term"));
		assertEquals("", entry.getElementsByTagName("category").item(1).getTextContent());
	}

	@Test
	void settingsParseAndCloneAndMirrorIntoTheStore() throws Exception {
		EventConfig config = new EventConfig();
		config.setSettings("a=b=c, d ,,e=");
		config.parseSettings();
		assertEquals(List.of("a", "d", "e"), config.names);
		assertEquals(List.of("b=c", "", ""), config.values);
		WriteException e = assertThrows(WriteException.class, () -> config.setEventType(5));
		assertEquals(222, e.getCode());
		assertEquals("a=b=c, d ,,e=", ((EventConfig) config.clone()).getSettings());

		ConnectionSettings settings = new ConnectionSettings();
		settings.setRealm("EXAMPLE.COM");
		String[] store = new String[1];
		settings.attach(new SettingsStore() {
			public void setUserName(String v) { }
			public void setDomain(String v) { }
			public void setRealm(String v) { store[0] = v; }
			public void setKdc(String v) { }
			public void setPort(int v) { }
			public String getUserName() { return ""; }
			public String getDomain() { return ""; }
			public String getRealm() { return "store:" + store[0]; }
			public String getKdc() { return ""; }
			public int getPort() { return 0; }
		});
		assertEquals("store:EXAMPLE.COM", settings.getRealm());
		ConnectionSettings copy = (ConnectionSettings) settings.clone();
		assertSame(settings.getTarget(), copy.getTarget());
	}

	@Test
	void registryFindsNormalizedNamesAndAliases() {
		CommandLineOptionRegistry registry = new CommandLineOptionRegistry();
		CommandLineOption version = new CommandLineOption("-version", "--v", false, false);
		registry.add(new CommandLineOption("-url", "-u", true, false)).add(version);
		assertSame(version, registry.findByName(" \"--v\" "));
		assertTrue(registry.containsName("-version"));
		assertNull(registry.findByName("version"));
	}

	@Test
	void byteAndTextHelpers() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream() {
			@Override
			public void close() {
				write('!');
			}
		};
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		TeeSink tee = new TeeSink(sink, heard::write);
		tee.write("abc".getBytes(StandardCharsets.US_ASCII), 1, 2);
		tee.close();
		assertEquals("bc", sink.toString(StandardCharsets.US_ASCII));
		assertEquals("bc", heard.toString(StandardCharsets.US_ASCII));
		tee.setCloseWhenDone(true);
		tee.close();
		assertEquals("bc!", sink.toString(StandardCharsets.US_ASCII));

		Utf8TextBuffer text = new Utf8TextBuffer("n", "h\u00e9");
		text.appendText("!");
		assertEquals(4, text.getLength());
		assertArrayEquals("\u00e9".getBytes(StandardCharsets.UTF_8), text.getBytes(1, 2));
		assertEquals("h\u00e9!", ((Utf8TextBuffer) text.clone()).getText());

		XmlNamespaceNode node = new XmlNamespaceNode("d", "prop", "DAV:");
		assertEquals("d:prop", node.getQualifiedName());
		node.addChild("href", "d").setValue("1");
		node.addChild("href", "d").setValue("2");
		assertEquals("2", node.findChild("href").getValue());
	}
}
