package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The connections an operation opened for its own use.
 */
public class ConnectionContainer {
	private final List<DbConnectionHandle> connections = new ArrayList<DbConnectionHandle>();

	public void addConnection(DbConnectionHandle connection) {
		// Neither duplicates nor nulls are checked; the same handle can be listed twice.
		connections.add(connection);
	}
}
