/*
 * Declares writing a byte range at a file offset and computing a checksum over a byte range.
 */
package TorteBex;

abstract class RawBytes
{
    public abstract void writeAt(long offset, byte[] data, int start, int length);

    public abstract long computeChecksum(byte[] data, int start, int length);
}
