/*
 * Writes a zlib stream by wrapping DeflaterStream's deflate output in a fixed two-byte header and
 * a trailer holding an Adler checksum. write passes data to the base and also feeds the same
 * uncompressed bytes to the checksum, which writeTrailer then emits.
 */
package TorteBex;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream extends DeflaterStream
{
    // zlib stream header bytes (0x78 0x9C)
    private static byte[] ZLIB_HEADER = {120, -100};
    private AdlerChecksum checksum = new AdlerChecksum();

    public ZlibOutputStream(OutputStream output) {
        super(output);
    }

    @Override
    public void write(byte[] data, int offset, int len)
            throws IOException
    {
        super.write(data, offset, len);
        // The checksum covers the uncompressed input, in the order it was written.
        this.checksum.update(data, offset, len);
    }

    @Override
    protected void writeHeader()
            throws IOException
    {
        this.target.writeBytes(ZLIB_HEADER, 0, 2);
    }

    @Override
    protected void writeTrailer()
            throws IOException
    {
        byte[] checksum = this.checksum.toBytes();
        this.target.writeBytes(checksum, 0, checksum.length);
    }
}
