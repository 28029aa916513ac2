/*
 * Unchecked facade over XmlWriterCore: every call delegates to one core writer, and each call that
 * can throw CompressionException rethrows it as WrappedException. The constructor applies defaults
 * (not standalone, CRLF line ends, tab indent) while the core's initializing flag is set. The
 * object is also handed to the core as its error listener and passes those events on to an
 * optional XmlListener, which can be swapped at any time.
 */
package TorteBex;

import java.io.OutputStream;

public class XmlWriter implements XmlErrorListener {
	private XmlWriterCore writer = null;
	private XmlListener listener = null;

	public XmlWriter() {
		this(null);
	}

	public XmlWriter(XmlListener listener) {
	    this.listener = listener;
	    // A CompressionException while applying defaults is swallowed, so construction still
	    // succeeds with whatever settings were applied before it.
	    try {
		    writer = new XmlWriterCore(this, this);
		    writer.initializing = true;

		    writer.setStandalone(false);
		    writer.setNewLine("\r\n");
		    writer.setIndentString("\t");
		    writer.setEncoding("");
	    } catch (CompressionException ex) {
	    }
	    // Cleared after the defaults, so later setter calls run outside initialization.
	    writer.initializing = false;
	}

	/**
	 * Passing null turns off event forwarding.
	 */
	public void setListener(XmlListener listener) {
		this.listener = listener;
	}

	public String getNewLine() {
		return this.writer.getNewLine();
	}

	public void setNewLine(String newLine) {
		try {
			writer.setNewLine(newLine);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public String getIndentString() {
		return writer.getIndentString();
	}

	public void setIndentString(String indent) {
		try {
			writer.setIndentString(indent);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public byte[] toBytes() {
		return writer.toBytes();
	}

	public String getEncoding() {
		return writer.getEncoding();
	}

	public void setEncoding(String encoding) {
		try {
			writer.setEncoding(encoding);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public String getAttributeValue(String name) {
		try {
			return writer.getAttributeValue(name);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void reset() {
		try {
			writer.reset();
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void startTag(String name) {
		try {
			writer.startTag(name);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void finish() {
		try {
			writer.finish();
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void endTag(String name) {
		try {
			writer.endTag(name);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void endDocument() {
		try {
			writer.endDocument();
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void writeText(String text) {
		try {
			writer.writeText(text);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void flush() {
		try {
			// flush is the only method that checks for a missing core writer; in that case it does
			// nothing.
			if (writer != null)
				writer.flush();
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void writeCData(String text) {
		try {
			writer.writeCData(text);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void setAttribute(String name, String value) {
		try {
			this.writer.setAttribute(name, value);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void addAttribute(String first, String second,
			String third) {
		try {
			writer.addAttribute(first, second, third);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void setNamespaceAttribute(String first, String second,
			String third) {
		try {
			writer.setNamespaceAttribute(first, second,
					third);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	public void setIndent(String indent, boolean firstFlag,
			boolean secondFlag) {
		try {
			writer.setIndent(indent, firstFlag, secondFlag);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Error events reaching this object, which the core received at construction, go to
	 * listener.onEvent and are dropped when no listener is set.
	 */
	public void notifyListener(int code, String text) {
		if (listener != null) {
			listener.onEvent(code, text);
		}
	}

	public void writeTo(OutputStream stream) {
		try {
			writer.writeTo(stream);
		} catch (CompressionException e) {
			throw new WrappedException(e);
		}
	}
}
