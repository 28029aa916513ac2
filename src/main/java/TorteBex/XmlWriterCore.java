package TorteBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * XML writer engine. Tags, attributes, text and CDATA are written in order, with text and
 * attribute values escaped; a start tag stays open for attributes until its content begins. The
 * output is kept in memory (toBytes) or, after writeTo, goes to a stream. Errors are reported to
 * the callback and raised as CompressionException.
 */
public class XmlWriterCore {
	/** While true, setters take their defaults without validation. */
	public boolean initializing = false;

	private final Object callback;
	private boolean standalone;
	private String newLine = "\r\n";
	private String indentString = "\t";
	private boolean indent = true;
	private boolean newLines = true;
	private String encoding = "";
	/**
	 * Output collects here until writeTo sets a stream.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private OutputStream output;
	/**
	 * Markup that has not been encoded yet; it is held back while a start tag is open, because
	 * attributes may still be added.
	 */
	private final StringBuilder pending = new StringBuilder();
	private final List<String> open = new ArrayList<String>();
	private final List<String[]> attributes = new ArrayList<String[]>();
	/**
	 * True while "<name" has been written without its attributes and closing bracket.
	 */
	private boolean tagOpen;
	/**
	 * True when the last thing written in the current element was text or CDATA; it keeps the end
	 * tag on the same line.
	 */
	private boolean hasContent;
	/**
	 * True once any bytes have gone out.
	 */
	private boolean started;

	public XmlWriterCore(Object callback, Object context) {
		this.callback = callback;
	}

	private CompressionException fail(int code, String message) {
		if (callback instanceof XmlErrorListener)
			((XmlErrorListener) callback).notifyListener(code, message);
		// Returned rather than thrown, so callers write "throw fail(...)".
		return new CompressionException(code, message);
	}

	public void setStandalone(boolean standalone) throws CompressionException {
		this.standalone = standalone;
	}

	public String getNewLine() {
		return newLine;
	}

	public void setNewLine(String newLine) throws CompressionException {
		this.newLine = newLine == null ? "" : newLine;
	}

	public String getIndentString() {
		return indentString;
	}

	public void setIndentString(String indentString) throws CompressionException {
		this.indentString = indentString == null ? "" : indentString;
	}

	/** The indent string, whether to indent nested elements and whether to break lines between them. */
	public void setIndent(String indentString, boolean indent, boolean newLines) throws CompressionException {
		setIndentString(indentString);
		this.indent = indent;
		this.newLines = newLines;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) throws CompressionException {
		// Checked before storing, so an unsupported name is never kept; "" means UTF-8.
		if (encoding != null && encoding.length() > 0 && !Charset.isSupported(encoding))
			throw fail(601, "Unsupported encoding: " + encoding);
		this.encoding = encoding == null ? "" : encoding;
	}

	private Charset charset() {
		// The declaration uses this charset's canonical name, so an alias such as "utf8" is
		// declared as "UTF-8".
		return encoding.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(encoding);
	}

	/**
	 * Settings such as encoding, indent, line breaks and standalone are kept; the stream is
	 * dropped.
	 */
	public void reset() throws CompressionException {
		buffer = new ByteArrayOutputStream();
		output = null;
		pending.setLength(0);
		open.clear();
		attributes.clear();
		tagOpen = false;
		hasContent = false;
		started = false;
	}

	private void lineBreak(int depth) {
		// There is no break before the first output, so the document begins with its declaration.
		if (newLines && (started || pending.length() > 0)) {
			pending.append(newLine);
			// Depth 2 with the defaults adds "\r\n\t\t".
			if (indent)
				for (int i = 0; i < depth; i++)
					pending.append(indentString);
		}
	}

	/** Writes out the open start tag with its attributes. */
	private void closeStartTag(boolean empty) {
		if (!tagOpen)
			return;
		for (String[] a : attributes)
			pending.append(' ').append(a[0]).append("=\"").append(escape(a[1], true)).append('"');
		pending.append(empty ? "/>" : ">");
		attributes.clear();
		tagOpen = false;
	}

	public void startTag(String name) throws CompressionException {
		if (name == null || name.length() == 0)
			throw fail(602, "The element name can't be empty.");
		// Writes the declaration once, before the first start tag.
		if (!started && pending.length() == 0) {
			pending.append("<?xml version=\"1.0\" encoding=\"").append(charset().name()).append('"');
			pending.append(standalone ? " standalone=\"yes\"?>" : "?>");
		}
		// A parent's pending start tag is finished with '>' before the child starts.
		closeStartTag(false);
		lineBreak(open.size());
		pending.append('<').append(name);
		open.add(name);
		tagOpen = true;
		hasContent = false;
	}

	public void endTag(String name) throws CompressionException {
		if (open.isEmpty())
			throw fail(603, "No element is open.");
		String current = open.get(open.size() - 1);
		// A null or empty name closes the innermost element without checking it.
		if (name != null && name.length() > 0 && !name.equals(current))
			throw fail(604, "End tag '" + name + "' does not match the open element '" + current + "'.");
		open.remove(open.size() - 1);
		if (tagOpen) {
			// An element with nothing inside becomes "<a/>".
			closeStartTag(true);
		} else {
			// The end tag goes on its own line unless the last thing written was text or CDATA.
			if (!hasContent)
				lineBreak(open.size());
			pending.append("</").append(current).append('>');
		}
		hasContent = false;
		flushPending();
	}

	private void setAttr(String name, String value, boolean replace) throws CompressionException {
		if (!tagOpen)
			throw fail(605, "Attributes can only be set on an open start tag.");
		if (replace)
			for (String[] a : attributes)
				if (a[0].equals(name)) {
					a[1] = value == null ? "" : value;
					return;
				}
		attributes.add(new String[] { name, value == null ? "" : value });
	}

	public void setAttribute(String name, String value) throws CompressionException {
		setAttr(name, value, true);
	}

	/** Adds an attribute prefix:name (or name without a prefix). */
	public void addAttribute(String prefix, String name, String value) throws CompressionException {
		setAttr(prefix == null || prefix.length() == 0 ? name : prefix + ":" + name, value, false);
	}

	/** Sets the attribute prefix:name, e.g. ("xmlns", "atom", uri) declares a namespace. */
	public void setNamespaceAttribute(String prefix, String name, String value) throws CompressionException {
		setAttr(prefix == null || prefix.length() == 0 ? name : prefix + ":" + name, value, true);
	}

	/** The value of an attribute of the open start tag, or "" when it has none. */
	public String getAttributeValue(String name) throws CompressionException {
		// After the start tag's '>' is written, this always returns "".
		for (String[] a : attributes)
			if (a[0].equals(name))
				return a[1];
		return "";
	}

	public void writeText(String text) throws CompressionException {
		if (open.isEmpty())
			throw fail(606, "Text must be inside an element.");
		closeStartTag(false);
		pending.append(escape(text == null ? "" : text, false));
		hasContent = true;
		flushPending();
	}

	public void writeCData(String text) throws CompressionException {
		if (open.isEmpty())
			throw fail(606, "Text must be inside an element.");
		closeStartTag(false);
		// "]]>" is split across two sections: "a]]>b" gives "<![CDATA[a]]]]><![CDATA[>b]]>".
		pending.append("<![CDATA[").append((text == null ? "" : text).replace("]]>", "]]]]><![CDATA[>")).append("]]>");
		hasContent = true;
		flushPending();
	}

	/** Writes out the open start tag, so what was written so far can be read. */
	public void finish() throws CompressionException {
		closeStartTag(false);
		flushPending();
	}

	/** Closes every open element. */
	public void endDocument() throws CompressionException {
		while (!open.isEmpty())
			endTag(null);
		flush();
	}

	public void flush() throws CompressionException {
		flushPending();
		try {
			if (output != null)
				output.flush();
		} catch (IOException e) {
			throw fail(607, e.getMessage());
		}
	}

	private void flushPending() throws CompressionException {
		if (pending.length() == 0 || tagOpen)
			return;
		// Characters the charset can't encode become its replacement bytes.
		byte[] bytes = pending.toString().getBytes(charset());
		pending.setLength(0);
		started = true;
		try {
			if (output != null)
				output.write(bytes);
			else
				buffer.write(bytes);
		} catch (IOException e) {
			throw fail(607, e.getMessage());
		}
	}

	public byte[] toBytes() {
		// After writeTo this holds only the bytes written since, and those go to the stream, so it
		// returns an empty array.
		return buffer.toByteArray();
	}

	/** Sends what was written so far, and all that follows, to the stream. */
	public void writeTo(OutputStream stream) throws CompressionException {
		output = stream;
		try {
			// Bytes buffered so far go first, which keeps the output in order.
			buffer.writeTo(stream);
		} catch (IOException e) {
			throw fail(607, e.getMessage());
		}
		buffer = new ByteArrayOutputStream();
	}

	private static String escape(String text, boolean attribute) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (attribute && c == '"')
				sb.append("&quot;");
			else if (attribute && (c == '\n' || c == '\r' || c == '\t'))
				sb.append("&#").append((int) c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
