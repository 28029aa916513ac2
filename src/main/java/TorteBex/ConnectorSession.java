package TorteBex;

import java.io.IOException;

/**
 * The session a template runs in, as the host that runs templates hands it in: it gives the
 * connector definitions found at a URI.
 */
public interface ConnectorSession {
	/**
	 * The result is typed Object, so the caller has to know what it holds and cast it.
	 */
	Object getDefinitions(String uri) throws IOException, EncodingException;
}
