package TorteBex;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The platform layer for newer JDKs: BasicPlatformServices's basic methods under the names a newer
 * platform implements, so a caller of the basic names gets the newer behaviour.
 */
public abstract class PlatformServicesBase extends BasicPlatformServices {
	/**
	 * Subclasses implement only these three. The basic methods below forward to them.
	 */
	public abstract boolean canReuseAddress(DatagramSocket socket);

	public abstract DatagramSocket bindDatagramSocket(InetAddress localHost, int localPort, boolean reuseAddress) throws IOException;

	public abstract File[] listRoots();

	@Override
	public boolean allowsReuse(DatagramSocket socket) {
		return canReuseAddress(socket);
	}

	@Override
	public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuseAddress) throws IOException {
		return bindDatagramSocket(address, port, reuseAddress);
	}

	/**
	 * Returns whatever listRoots returns.
	 */
	@Override
	public File[] listTempFiles() {
		return listRoots();
	}
}
