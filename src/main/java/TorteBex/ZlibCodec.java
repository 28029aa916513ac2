/*
 * Compresses and decompresses zlib data incrementally, keeping one compressor and one inflater
 * alive across calls. compressRange builds the compressor on first use, then writes, flushes and
 * returns only the bytes produced by that call, so successive outputs join into one stream.
 * setInput builds the inflater on first input and appends later input to the same source, and
 * readInflated and decompress drain it. close shuts down whichever of the two exist.
 */
package TorteBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class ZlibCodec
{
    private ByteArrayOutputStream buffer = null;
    private InflateSource source = null;
    private ZlibOutputStream compressor = null;
    private InflaterStream inflater = null;
    /**
     * Compression level applied when the compressor is first built. Calling setLevel after the
     * first compress does not change it.
     */
    private int level = 4;

    public ZlibCodec()
    {
    }

    public byte[] compress(byte[] input) throws CompressionException
    {
        return compressRange(input, 0, input.length);
    }

    public byte[] compressRange(byte[] input, int index, int inlen) throws CompressionException
    {
        try
        {
            // The compressor is built once and reused, so later calls continue the same stream
            // with the settings from the first call.
            if (this.buffer == null)
            {
                this.buffer = new ByteArrayOutputStream();
                this.compressor = new ZlibOutputStream(this.buffer);
                this.compressor.setSyncFlush(true);
                this.compressor.setLevel(this.level);
            }
            this.compressor.write(input, index, inlen);
            this.compressor.flush();
            byte[] output = this.buffer.toByteArray();
            // Resetting the buffer after copying makes the next call return only its own new
            // output.
            this.buffer.reset();
            return output;
        }
        catch (IOException ex)
        {
            throw new CompressionException(ex);
        }
    }

    public byte[] decompress(byte[] input, int index, int inlen) throws CompressionException
    {
        setInput(input, index, inlen);
        byte[] readbuf = new byte[2000];
        ByteAccumulator acc = new ByteAccumulator();
        int count = 0;
        // Reads in 2000-byte chunks until the inflater returns 0 or less, then returns everything
        // collected.
        while (((count = readInflated(readbuf, 0, readbuf.length)) > 0))
        {
            acc.append(readbuf, 0, count);
        }
        return acc.toByteArray();
    }

    public void setInput(byte[] input, int index, int inlen)
    {
        try
        {
            if (this.source == null)
            {
                // The first input creates the source and an inflater that expects a zlib header
                // and reads continuously. Later input is appended to that source.
                this.source = new InflateSource(ByteStreams.slice(input, index, inlen));
                this.inflater = new InflaterStream(this.source);
                this.inflater.setHeaderExpected(true);
                this.inflater.setContinuous(true);
            }
            else
                this.source.append(input, index, inlen);
        }
        catch (IOException ex)
        {
            throw new CompressionException(ex);
        }
    }

    public int readInflated(byte[] buffer, int index, int length)
    {
        try
        {
            return this.inflater.read(buffer, index, length);
        }
        catch (IOException ex)
        {
            // I/O errors surface as CompressionException, which is thrown here without a throws
            // clause and so is unchecked.
            throw new CompressionException(ex);
        }
    }

    public void close()
    {
        try
        {
            // Each stream is closed only if it was created.
            if (this.compressor != null)
                this.compressor.close();
            if (this.inflater != null)
                this.inflater.close();
        }
        catch (IOException ex)
        {
            throw new CompressionException(ex);
        }
    }

    public void setLevel(int level)
    {
        this.level = level;
    }
}
