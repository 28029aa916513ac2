/*
 * Gathers static helpers that wrap JDK calls for time, array copying, thread waits, host name and
 * address lookup, map and vector searches, socket endpoints, file checks, and text readers and
 * writers. Most are one-line delegations. The rest add null checks, fallbacks or exception
 * handling, and the host lookups chain from local name, to an address of the chosen family, to
 * text.
 */
package TorteBex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class SystemUtils
{
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int len)
    {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    public static Thread currentThread()
    {
        return Thread.currentThread();
    }

    public static void notifyWaiters(Object lock)
    {
        lock.notifyAll();
    }

    /**
     * The caller must hold the monitor of lock, or wait throws IllegalMonitorStateException. An
     * interrupt ends the wait quietly, and the thread's interrupt status is cleared when
     * InterruptedException is thrown.
     */
    public static void waitMillis(Object lock, int millis)
    {
        try
        {
            lock.wait(millis);
        }
        catch (InterruptedException ex)
        {
        }
    }

    public static void waitIndefinitely(Object lock)
    {
        try
        {
            // A timeout of 0 waits until notified or interrupted, with no time limit.
            lock.wait(0L);
        }
        catch (InterruptedException ex)
        {
        }
    }

    public static String getLocalHostName() throws AsnException
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException ex)
        {
            // A failed lookup is rethrown as AsnException wrapping the cause.
            throw new AsnException(ex);
        }
    }

    public static boolean isIPv6(InetAddress addr)
    {
        return (addr instanceof Inet6Address);
    }

    public static InetAddress resolveAddress(String hostname, boolean ipv6)
    {
        try
        {
            // Addresses are checked in the order getAllByName returns them, and the first of the
            // requested family wins. With an IPv4 result followed by an IPv6 one, asking for IPv6
            // returns the second.
            InetAddress[] all = InetAddress.getAllByName(hostname);
            for (int i = 0; i < all.length; i++)
            {
                if (ipv6 && isIPv6(all[i]))
                {
                    return all[i];
                }
                if (!ipv6 && !isIPv6(all[i]))
                {
                    return all[i];
                }
            }
        }
        catch (Exception ex)
        {
            // Any lookup failure becomes AsnException. Since this method declares no throws
            // clause, AsnException is unchecked.
            throw new AsnException(ex);
        }
        // This is reached only when no address of the wanted family exists, and the message names
        // the family and the host.
        throw new AsnException(0, "Could not detect an IPv" + (ipv6 ? "6" : "4")
                + " address for hostname \"" + hostname + "\".");
    }

    public static String resolveHostAddress(String hostname, boolean ipv6) throws AsnException
    {
        return resolveAddress(hostname, ipv6).getHostAddress();
    }

    public static String getLocalHostAddress(boolean ipv6) throws AsnException
    {
        // The local host name is resolved to an address of the given family and returned as text.
        return resolveHostAddress(getLocalHostName(), ipv6);
    }

    public static String getLocalIPv4Address()
    {
        return getLocalHostAddress(false);
    }

    public static Object mapGet(Map map, Object key)
    {
        return map.get(key);
    }

    public static void mapPut(Map map, Object key, Object value)
    {
        map.put(key, value);
    }

    public static int vectorIndexOf(Vector vec, Object obj)
    {
        return vectorIndexOfFrom(vec, obj, 0);
    }

    /**
     * Nulls match nulls, and other items are compared with equals. Example: in [a, null, a],
     * searching for a from 1 returns 2, and searching for null from 0 returns 1.
     */
    public static int vectorIndexOfFrom(Vector vec, Object obj, int fromIndex)
    {
        int i = fromIndex;
        while (i < vec.size())
        {
            Object item = vec.get(i);
            if ((item == null) && (obj == null))
            {
                return i;
            }
            if ((item != null) && (item.equals(obj)))
            {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static int vectorLastIndexOf(Vector vec, Object obj)
    {
        // Scans backward from the end with the same null-aware rule, so the highest matching index
        // is returned.
        int i = vec.size() - 1;
        while (i >= 0)
        {
            Object item = vec.get(i);
            if ((item == null) && (obj == null))
            {
                return i;
            }
            if ((item != null) && (item.equals(obj)))
            {
                return i;
            }
            i--;
        }
        return -1;
    }

    public static ObjectEnumeration keyEnumeration(Map map)
    {
        // A Hashtable is cloned so the enumeration walks a copy of its keys. Other maps are
        // enumerated through their live key set.
        if (map instanceof Hashtable)
        {
            map = (Map) ((Hashtable) map).clone();
        }
        Set keySet = map.keySet();
        return toEnumeration(keySet);
    }

    public static ObjectEnumeration toEnumeration(Collection col)
    {
        return new IteratorEnumeration(col.iterator());
    }

    public static int mapSize(Map map)
    {
        return map.size();
    }

    public static int serverPort(ServerSocket socket)
    {
        // A null socket gives port 0 rather than throwing, and the address helpers below give an
        // empty string.
        if (socket == null)
        {
            return 0;
        }
        return socket.getLocalPort();
    }

    public static String serverHostAddress(ServerSocket socket)
    {
        if (socket == null)
        {
            return "";
        }
        return socket.getInetAddress().getHostAddress();
    }

    public static String socketHostAddress(Socket socket)
    {
        if (socket == null)
        {
            return "";
        }
        return socket.getInetAddress().getHostAddress();
    }

    public static int socketPort(Socket socket)
    {
        if (socket == null)
        {
            return 0;
        }
        return socket.getPort();
    }

    public static boolean fileExists(String path)
    {
        return new File(path).exists();
    }

    public static BufferedReader bufferedReader(InputStream rawIn)
    {
        return new BufferedReader(new InputStreamReader(rawIn));
    }

    public static BufferedReader bufferedReaderWithCharset(InputStream rawIn, String charset)
    {
        InputStreamReader ir = null;
        try
        {
            ir = new InputStreamReader(rawIn, charset);
        }
        catch (UnsupportedEncodingException ex)
        {
            // An unsupported charset name falls back to the platform default encoding.
            ir = new InputStreamReader(rawIn);
        }
        return new BufferedReader(ir);
    }

    public static BufferedWriter bufferedWriter(OutputStream rawOut)
    {
        return new BufferedWriter(new OutputStreamWriter(rawOut));
    }

    public static BufferedWriter bufferedWriterWithCharset(OutputStream rawOut, String charset)
    {
        OutputStreamWriter ow = null;
        try
        {
            ow = new OutputStreamWriter(rawOut, charset);
        }
        catch (UnsupportedEncodingException ex)
        {
            // As with the reader, an unsupported charset uses the platform default.
            ow = new OutputStreamWriter(rawOut);
        }
        return new BufferedWriter(ow);
    }

    public static long availableBytes(InputStream in)
    {
        try
        {
            return in.available();
        }
        catch (IOException ex)
        {
        }
        // An IOException is reported as 0 available bytes.
        return 0L;
    }

    public static Object newInstance(Class cls) throws Exception
    {
        // Class.newInstance needs an accessible no-argument constructor and passes on whatever it
        // throws.
        return cls.newInstance();
    }

    public static boolean isExistingPath(String filepath)
    {
        if ((filepath == null) || (filepath.length() == 0))
        {
            return false;
        }
        // Null and empty paths, and paths containing a NUL character, are refused before File is
        // consulted.
        if (filepath.indexOf('\000') >= 0)
        {
            return false;
        }
        return new File(filepath).exists();
    }
}
