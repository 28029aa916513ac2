package TorteBex;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Writes one feed item (an RSS item or an Atom entry): the element, then the body that the
 * subclass writes from the item's columns.
 */
abstract class FeedItemWriter {
	/** Elements that may occur several times in an item. */
	protected Vector repeatedElements = new Vector();
	/** The record the item came from; its text is the fallback content. */
	protected Object record;
	private FeedItem item;

	protected abstract String getElementName();

	protected abstract String getNamespacePrefix();

	protected abstract void writeBody(OutputStreamWriter writer) throws EncodingException, IOException;

	protected FeedItem getItem() {
		return item;
	}

	/**
	 * The item and record are set before writeBody runs, because subclasses read them through
	 * getItem and the record field.
	 */
	public void write(OutputStreamWriter writer, FeedItem item, Object record) throws EncodingException, IOException {
		this.item = item;
		this.record = record;
		// The element name is written as is, with no attributes.
		writer.write("<" + getElementName() + ">");
		writeBody(writer);
		writer.write("</" + getElementName() + ">");
		// Flushed after every item, so each item has been passed on to the underlying stream when
		// write returns.
		writer.flush();
	}

	protected void appendTextElement(StringBuffer sb, String name, String text) {
		sb.append("<").append(name).append(">").append(escapeXml(text)).append("</").append(name).append(">");
	}

	protected String escapeXml(String text) {
		return ExcelFormatUtils.escapeXml(text);
	}
}
