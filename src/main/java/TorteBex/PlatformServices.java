/*
 * Provides platform operations: checking and binding datagram sockets with address reuse, listing
 * file-system roots, and opening a read-write file set to a given length.
 */
package TorteBex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class PlatformServices extends PlatformServicesBase implements RandomAccessFileOpener {

    @Override
    public boolean canReuseAddress(DatagramSocket socket) {

        try {
            // Any error while reading the option is reported as false.
            return socket.getReuseAddress();
        }
        catch (Throwable e) {
            return false;
        }

    }

    @Override
    public DatagramSocket bindDatagramSocket(InetAddress localHost, int localPort, boolean reuseAddress) throws IOException {

        DatagramSocket s = null;
        try {
            // The socket is created unbound so that address reuse can be set before bind takes
            // effect.
            s = new DatagramSocket(null);

            s.setReuseAddress(reuseAddress);
            s.bind(new InetSocketAddress(localHost, localPort));

            return s;
        }
        catch (Throwable e) {
            if (s != null)
                s.close();
            // fall back to a plain bound socket when address reuse cannot be set
            return new DatagramSocket(localPort, localHost);
        }

    }

    @Override
    public File[] listRoots() {
        return File.listRoots();
    }
    
    @Override
    public RandomAccessFile openRandomAccessFile(String path, long size) throws IOException {
        
        // Mode "rw" creates the file if it does not exist.
        RandomAccessFile file = new RandomAccessFile(path, "rw");

        // After these two calls the file is exactly size bytes long, extended or truncated as
        // needed, and the file pointer sits at its end; for example, size 1024 leaves both length
        // and pointer at 1024.
        file.seek(size);
        file.setLength(size);

        return file;
    }

}
