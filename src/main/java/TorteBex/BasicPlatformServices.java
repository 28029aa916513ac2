/*
 * Supplies default platform hooks: the socket-option, connect, buffer and timeout methods do
 * nothing, and datagram sockets are simply bound. Temp file names are found by probing for names
 * not yet on disk, built from the current thread's hash code. openRandomAccessFile cuts a file
 * down to a given byte offset, or starts it fresh, and returns it opened read-write at that
 * offset. The static tempFileCounter is shared by all instances and gives each renamed copy its
 * name suffix.
 */
package TorteBex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class BasicPlatformServices implements RandomAccessFileOpener
{
	static int tempFileCounter = 0;


	public boolean allowsReuse(DatagramSocket socket)
	{
		return false;
	}


	public void setSocketOption(Socket socket, int option)
		throws SocketException
	{
	}


	public void setSocketOptionSecond(Socket socket, int option)
		throws SocketException
	{
	}


	public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean allowBroadcast) throws IOException
	{
		return new DatagramSocket(port, address);
	}


	public void connectSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException
	{
	}


	public void setSocketBufferSize(DatagramSocket socket, int size) throws SocketException
	{
	}


	public void setSocketTimeout(DatagramSocket socket, int timeout) throws SocketException
	{
	}


	public void copyPacketData(DatagramPacket packet, byte[] data, int offset, int length)
	{
		// Copies into a new array so the packet keeps no link to the caller's buffer; offset 2 and
		// length 3 copy data[2..4] into indexes 0..2.
		byte[] newData = new byte[length];
		System.arraycopy(data, offset, newData, 0, length);
		packet.setData(newData);
		packet.setLength(length);
	}


	public File createTempFile() throws CompressionException
	{
		// The names tried run from suffix 0 up to 9999, which is 10000 names, before the exception
		// is thrown; the File is returned but not created.
		int threadId = Thread.currentThread().hashCode();
		File file = new File("ipw" + threadId + "0.tmp");
		int count = 1;
		while (file.exists())
		{
			if (count == 10000)
				throw new CompressionException(285, "Could not create temporary file.");

			file = new File("ipw" + threadId + "" + count + ".tmp");
			count++;
		}

		return file;
	}


	public File createTempFileIn(String path) throws CompressionException
	{
		int threadId = Thread.currentThread().hashCode();
		// An empty path or a directory that does not exist gives "", so the name becomes relative
		// to the working directory.
		path = normalizeDirectory(path);
		File file = new File(path + "ipw" + threadId + "0.tmp");
		int count = 1;
		while (file.exists())
		{
			if (count == 10000)
				throw new CompressionException(285, "Could not create temporary file.");

			file = new File(path + "ipw" + threadId + "" + count + ".tmp");
			count++;
		}

		return file;
	}


	private String normalizeDirectory(String path) throws CompressionException
	{
		if (path == null || path.length() <= 0)
			return "";

		if (!path.endsWith("/"))
			path += "/";

		File dir = new File(path);
		if (dir.exists())
			return path;

		return "";
	}


	public File[] listTempFiles()
	{
		return new File[0];
	}


	public RandomAccessFile openRandomAccessFile(String fileName, long pos) throws IOException
	{
		File file = new File(fileName);
		// Position 0 means start over, so any existing content is deleted first.
		if (pos == 0)
		{
			if (file.exists())
				file.delete();

			return new RandomAccessFile(fileName, "rw");
		}
		else
		{
			if (file.exists())
			{
				// The original is renamed, and only its first pos bytes are copied back under the
				// original name.
				File tempFile = new File(fileName + (tempFileCounter++));
				file.renameTo(tempFile);

				FileInputStream input = new FileInputStream(tempFile);
				FileOutputStream output = new FileOutputStream(fileName);

				byte[] buffer = new byte[4096];
				long total = 0;
				int length;
				try
				{
					while ((length = input.read(buffer)) != -1)
					{
						// With pos 5000: the first read takes 4096 bytes, all written, and total
						// becomes 4096; the next read finishes and writes 5000-4096 = 904 bytes.
						boolean finished = (total + length >= pos);
						output.write(buffer, 0, (int)(finished ? (pos - total) : length));
						if (finished)
							break;

						total += length;
					}
				}
				finally
				{
					// A failed copy keeps the renamed file, which then holds the only whole copy.
					output.close();
					input.close();
				}
				// Reached only when the copy succeeds, because an exception skips this line.
				tempFile.delete();
			}

			RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
			// If the file was shorter than pos, the seek lands past its end.
			raf.seek(pos);
			return raf;
		}
	}
}
