package TorteBex;

import java.util.Hashtable;

/**
 * The descriptions of the connectors, by URI.
 */
public class ConnectorDefinitions {
	private final Hashtable<String, ConnectorInfo> infos = new Hashtable<String, ConnectorInfo>();

	public void add(String uri, ConnectorInfo info) {
		// Hashtable throws NullPointerException on a null URI or info; a second add for a URI
		// replaces the first.
		infos.put(uri, info);
	}

	public ConnectorInfo getConnectorInfo(String uri) {
		// Null for a URI never added.
		return infos.get(uri);
	}
}
