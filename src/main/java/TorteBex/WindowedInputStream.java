/*
 * Presents a byte range of a random-access source, from offset to offset plus length, as an
 * InputStream. Each read first seeks to this stream's own position, so several windows can share
 * one reader. Reads and skips are capped so they never go past the end.
 */
package TorteBex;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class WindowedInputStream extends InputStream
{
  RandomAccessReader istr;
  long pos;
  long end;

  public WindowedInputStream(RandomAccessReader reader, long offset, long length)
  {
    this.istr = reader;
    this.pos = offset;
    this.end = (offset + length);
  }

  public WindowedInputStream(RandomAccessFile ra, long offset, long length)
  {
    this.istr = new RandomAccessReader(ra);
    this.pos = offset;
    this.end = (offset + length);
  }

  @Override
  public int available() {
    return (int)(this.end - this.pos);
  }

  @Override
  public int read() throws IOException {
    if (this.pos == this.end) {
      return -1;
    }

    this.istr.seek(this.pos++);

    return this.istr.readByte() & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // Reads are clipped to the bytes that remain, and -1 comes back only when none remain; with 3
    // bytes left, a request for 10 reads 3.
    if (len > this.end - this.pos) {
      len = (int)(this.end - this.pos);
      if (len == 0) {
        return -1;
      }
    }

    this.istr.seek(this.pos);
    int numRead = this.istr.read(b, off, len);
    if (numRead > 0) {
      this.pos += numRead;
    }

    return numRead;
  }

  @Override
  public long skip(long n) {
    // Negative skips do nothing, and larger skips stop at the window end without touching the
    // source.
    if (n < 0L) {
      return 0L;
    }

    if (n > this.end - this.pos)
    {
      n = this.end - this.pos;
    }

    this.pos += n;

    return n;
  }
}
