package TorteBex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * A MIME part read from a file (or a stream) when the message is encoded. Its name, by default the
 * file's base name, goes into the Content-Type; the file name into the Content-Disposition.
 * Attachments are base64 encoded unless set otherwise.
 */
public class Attachment extends TextPart {
	private final String filePath;
	private final InputStream stream;
	private String name;
	private String fileName;

	public Attachment(String filePath, String name, InputStream stream, String contentType) {
		this.filePath = TextUtil.nullToEmpty(filePath);
		this.stream = stream;
		// The base name of "" is "", so a stream-only attachment given no name ends up with an
		// empty name.
		String baseName = new File(this.filePath).getName();
		this.name = name == null || name.length() == 0 ? baseName : name;
		this.fileName = baseName;
		// The type is guessed from the attachment name, not the path, and falls back to
		// application/octet-stream when the name is unknown.
		String guess = URLConnection.guessContentTypeFromName(this.name);
		setContentType(contentType != null && contentType.length() > 0 ? contentType
				: guess != null ? guess : "application/octet-stream");
		setEncoding(2);
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = TextUtil.nullToEmpty(fileName);
	}

	/** The content, read from the stream or the file. */
	@Override
	public byte[] getData() throws CompressionException {
		// try-with-resources closes a given stream as well, so a second call on a stream
		// attachment reads a closed stream.
		try (InputStream in = stream != null ? stream : new FileInputStream(filePath)) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new CompressionException(e);
		}
	}
}
