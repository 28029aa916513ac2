package TorteBex;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The platform layer: sockets and files as this JDK provides them.
 */
public interface RandomAccessFileOpener {
	/**
	 * Any failure to open the file is reported as IOException.
	 */
	RandomAccessFile openRandomAccessFile(String fileName, long size) throws IOException;
}
