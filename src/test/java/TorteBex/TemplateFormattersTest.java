package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Each formatter is created through the registry, the way a template resolves it, and run on
 * sample input.
 */
class TemplateFormattersTest {
	/** A formatter found by its id, as a template finds [attr | name(args)]. */
	static String format(String name, String value, String... args) throws Exception {
		// The registry key is the upper-cased id under the fixed prefix, so "bold" is looked up as
		// "RSSBUS.FORMATTERS.BOLD".
		Class c = FormatterRegistry.getFormatterClass("RSSBUS.FORMATTERS." + name.toUpperCase());
		return ((Formatter) c.getDeclaredConstructor().newInstance()).format(value, args);
	}

	@Test
	void formattersByTheirIds() throws Exception {
		assertEquals("<b>x</b>", format("bold", "x"));
		// The double nearest 2.675 lies just below it and would round to 2.67. "2.68" therefore
		// means the rounding works on the decimal text.
		assertEquals("2.68", format("decimal", "2.675", "2"));
		// With no places argument the result has two decimals and thousands separators.
		assertEquals("1,234.50", format("decimal", "1234.5"));
		assertEquals("hi", format("base64decode", "aGk="));
		assertEquals("/a/b", format("dirname", "/a/b/c.txt"));
		assertEquals("C:\\dir", format("dirname", "C:\\dir\\f.txt"));
		// A bare file name has no directory part and yields empty text.
		assertEquals("", format("dirname", "f.txt"));
		assertEquals("a<b", format("dirname", "a<b/c"));
		// The digest comes back as Base64, 24 characters for 16 bytes, not as hex.
		assertEquals("1B2M2Y8AsgTpgAmY7PhCfg==", format("md5hash", ""));
		// The sign follows the dividend, as with Java's %: -7 % 3 is -1.
		assertEquals("-1", format("mod", "-7", "3"));
		assertEquals("12.34%", format("percentage", "0.1234"));
		assertEquals("true", format("isspace", " \t"));
		// The extra arguments are the texts to return for true and false.
		assertEquals("n", format("isspace", "a", "y", "n"));
		// With no argument, add adds 1.
		assertEquals("5", format("add", "4"));
		assertEquals("6.5", format("add", "4", "2.5"));
		assertNull(FormatterRegistry.getFormatterClass("RSSBUS.FORMATTERS.NOSUCH"));
		// Without its divisor, mod throws, and the exception names the formatter as its source.
		EncodingException e = assertThrows(EncodingException.class, () -> format("mod", "1"));
		assertEquals("mod", e.getSource());
	}

	@Test
	void infoTextsNameTheFormatters() throws Exception {
		assertTrue(new ModulusFormatter().getInfo().contains("[rss:attr | mod(value)]"));
		assertTrue(new AddFormatter().getInfo().contains("add([value])"));
		assertTrue(new BoldFormatter().getInfo().contains("bold()"));
		assertTrue(new DirNameFormatter().getInfo().contains(FormatterNamespaces.PATH_NS));
		assertTrue(new IsSpaceFormatter().getInfo().contains("isspace("));
		assertTrue(new Md5Formatter().getInfo().contains("md5hash()"));
		assertTrue(new SoundexFunction().getInfo().startsWith("<rsb:info title='SOUNDEX"));
	}

	@Test
	void elseRunsItsChildrenUnderAConditional() throws Exception {
		TemplateElement ifEl = new TemplateElement("rsb:if", 3);
		// rsb:else is only allowed under a conditional; this no-op lambda makes the parent count
		// as one.
		ifEl.formatter = (ConditionFormatter) ctx -> { };
		TemplateElement elseEl = new TemplateElement("rsb:else", 7);
		ifEl.addChild(elseEl);
		List<Integer> ran = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			TemplateElement child = new TemplateElement("rsb:set", 8 + i);
			final int n = i;
			// Child 1 gets no formatter and is skipped, so only 0 and 2 are recorded, in order.
			if (i != 1)
				child.formatter = (ElementFormatter) ctx -> ran.add(n);
			elseEl.addChild(child);
		}
		ElementSupport.prepare(elseEl);
		EvaluationContext ctx = new EvaluationContext(null);
		((ElementFormatter) elseEl.formatter).execute(ctx);
		assertEquals(List.of(0, 2), ran);

		// rsb:else takes no attributes; one is enough to make the constructor throw.
		elseEl.attributes.put("x", "1");
		assertThrows(TemplateException.class, () -> new ElseFormatter(elseEl));
		TemplateElement loop = new TemplateElement("rsb:enum", 1);
		loop.formatter = (ElementFormatter) c -> { };
		// Under a parent that is not a conditional, prepare rejects the else and puts its line in
		// the message.
		TemplateElement misplaced = new TemplateElement("rsb:else", 2);
		loop.addChild(misplaced);
		TemplateException e = assertThrows(TemplateException.class, () -> ElementSupport.prepare(misplaced));
		assertEquals("rsb:else can not be used here. (line 2)", e.getMessage());
	}

	@Test
	void rsbXmlDescribesAConnector() throws Exception {
		ConnectorInfo info = new ConnectorInfo();
		info.company = "A & B";
		info.title = "Excel <2015>";
		info.platforms = "JAVA,NET";
		info.jar = "lib\\excel.jar";
		ConnectorDefinitions defs = new ConnectorDefinitions();
		defs.add("urn:excel", info);
		EvaluationContext ctx = new EvaluationContext((ConnectorSession) uri -> defs);
		String tag = RsbXmlBuilder.connectorTag(ctx, "urn:excel");
		assertTrue(tag.startsWith("<rsb:connector xmlns:rsb="));
		assertTrue(tag.contains(" company=\"A &amp; B\""));
		assertTrue(tag.contains(" title=\"Excel &lt;2015&gt;\""));
		// Only the jar's file name is written, and library is that name with ".dll".
		assertTrue(tag.contains(" jar=\"excel.jar\" library=\"excel.dll\""));
		// With no url set, the attribute is written empty and the tag ends with a newline.
		assertTrue(tag.endsWith(" url=\"\">\n"));
		assertEquals("<rsb:operation name=\"Get &quot;rows&quot;\" shortname=\"get\" modname=\"excel\">\n",
				RsbXmlBuilder.operationTag("Get \"rows\"", "get", "Excel"));
	}
}
