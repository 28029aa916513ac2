package TorteBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Encapsulates another stream and extracts the portions that exist between
 * boundary expressions.
 */
class DelimitedStream extends InputStream {
    private InputStream m_part;
    private boolean m_fMoreData = true;
    private byte[] m_boundary;
    private int m_cbBuffer = 20000;
    /**
     * m_iNextBuffered starts past any valid buffer index, so no boundary is reported until
     * findNextBoundary has run.
     */
    private int m_cbRead = 0, m_iUnderflow = 0, m_iNextBuffered = m_cbBuffer+1;
    private int m_iLastStart = 0, m_iBufferBound = 0;
    private byte[] m_abUnderflow = new byte[m_cbBuffer];
    IOException m_errLast = null;
    private boolean m_fMIMEBoundaryFound = false;
    // Whether a boundary match only counts when it is followed by a dash
    // or whitespace.
    private boolean m_fAllowExtraDash=false;

    DelimitedStream(InputStream part, byte[] boundary) {
        m_part = part;
        m_boundary = boundary;
    }

    private void findNextBoundary() {
        // A boundary can only be confirmed absent up to the point where a whole boundary would
        // still fit in the buffered data; for a 4-byte boundary and 100 buffered bytes, reads may
        // go safely up to index 97.
        m_iLastStart = m_iBufferBound - m_boundary.length + 1;
        int i = m_iUnderflow;
        int idx;
        // Find a match for the given boundary string, starting at the current
        // read position.
        while (true) {
            idx = ByteAccumulator.indexOf(m_abUnderflow, m_boundary, i, m_iBufferBound);
            // Stop at the first match unless dash checking is on; also stop when the match ends at
            // the end of the buffered data, since the following byte cannot be inspected.
            if (!m_fAllowExtraDash || idx == -1 || m_iBufferBound <= idx + m_boundary.length) {
                break;
            }
            byte bNextByte = m_abUnderflow[idx + m_boundary.length];
            if (bNextByte == '-' || bNextByte == '\r' || bNextByte == '\n' || bNextByte == ' ' || bNextByte == '\t') {
                break;
            }
            // There's a false match: the boundary string is followed by
            // some additional characters, so keep searching after it.
            i = idx + m_boundary.length;
        }
        // No match sets the next-boundary index past the buffered data, so no read position equals
        // it.
        m_iNextBuffered = (idx != -1) ? idx : m_iBufferBound+1 ;
    }

    public void setCheckBoundary(boolean f) {
        m_fAllowExtraDash = f;
    }

    /**
     * Clears the boundary-found flag and rescans the unread data for the new delimiter.
     */
    void resetBoundary(byte[] boundary) {
        m_fMIMEBoundaryFound = false;
        m_boundary = boundary;
        // Refills first when fewer unread bytes remain than the new boundary is long, otherwise a
        // boundary straddling the buffer end would be missed.
        if (m_iUnderflow + boundary.length > m_iBufferBound) {
            // Be sure there's enough data left to read based on the new boundary expr
            fillUnderflowBuffer();
        }
        findNextBoundary();
    }

    /**
     * Compacts unread bytes to the front of the buffer and appends as much fresh input as fits; a
     * read error is kept and rethrown by the next read call.
     */
    private void fillUnderflowBuffer() {
        int cbRemaining = m_iBufferBound - m_iUnderflow;
        // Move over the remaining characters into the beginning of the array.
        System.arraycopy(m_abUnderflow, m_iUnderflow, m_abUnderflow, 0, cbRemaining);
        // m_iLastStart is shifted by the same amount as the data, but findNextBoundary recomputes
        // it after every refill anyway.
        m_iLastStart -= m_iUnderflow;
        m_iUnderflow = 0;
        // Read into the buffer starting at the next free space
        int cb = 0;
        try {
            cb = m_part.read(m_abUnderflow, cbRemaining,
                m_cbBuffer - cbRemaining);
            // If we got a positive value read, we know we're fully set.
            // If we got a -1, we need to zero our read byte-count.
            m_fMoreData = cb != -1;
            if (!m_fMoreData) {
                cb = 0;
            }

            m_iBufferBound = cbRemaining + cb;
            m_cbRead += cb;
        } catch (IOException err) {
            m_errLast = err;
        }
    }

    /**
     * Like fillUnderflowBuffer but first replaces the buffer with one of cbNewSize bytes, so a
     * large request plus a full boundary fits.
     */
    private void resizeUnderflowBuffer(int cbNewSize) {
        int cbRemaining = m_iBufferBound - m_iUnderflow;
        byte[] abOld = m_abUnderflow;
        // Make a new, larger array, to hold the remaining characters.
        m_cbBuffer = cbNewSize;
        m_abUnderflow = new byte[m_cbBuffer];
        // Move over the remaining characters into the beginning of the array.
        System.arraycopy(abOld, m_iUnderflow, m_abUnderflow, 0, cbRemaining);
        m_iUnderflow = 0;
        // Read into the buffer starting at the next free space
        int cb = 0;
        try {
            cb = m_part.read(m_abUnderflow, cbRemaining,
                m_cbBuffer - cbRemaining);
            // If we got a positive value read, we know we're fully set.
            // If we got a -1, we need to zero our read byte-count.
            m_fMoreData = cb != -1;
            if (!m_fMoreData) {
                cb = 0;
            }

            m_iBufferBound = cbRemaining + cb;
            m_cbRead += cb;
        } catch (IOException err) {
            m_errLast = err;
        }
    }

    /**
     * Reads a single byte.  We must throw an IOException since errors
     * may occur if there are read problems in the underlying stream.
     *
     * @return the next byte in the stream, or -1 if there are no more
     *  bytes.  Since we don't return boundary strings themselves,
     *  we return a -2 when we reach the end of a part.
     */
    @Override
    public int read() throws IOException {
        // A stored error is rethrown on every later call, so the stream stays failed once the
        // wrapped stream has failed.
        if (m_errLast != null) {
            // If we have already encountered an error, reprocess that error
            throw m_errLast;
        } else {
            // After end of input no boundary search is made; the remaining buffered bytes are
            // returned as plain data.
            if (!m_fMoreData) {
                if (m_iUnderflow < m_iBufferBound) {
                    return m_abUnderflow[m_iUnderflow++] & 0xFF;
                } else {
                    // Indicate that there's nothing left to read
                    return -1;
                }
            } else if (m_iUnderflow == m_iNextBuffered) {
                // Skip over the boundary string
                m_iUnderflow += m_boundary.length;
                findNextBoundary();
                m_fMIMEBoundaryFound = true;
                return -2;
            } else if (m_iUnderflow >= m_iLastStart) {
                // We're at the end of the searchable region; refill the
                // buffer so we continue finding boundaries.
                fillUnderflowBuffer();
                findNextBoundary();
                return read();
            } else {
                return m_abUnderflow[m_iUnderflow++] & 0xFF;
            }
        }

    }
    /**
     * Perform a bulk transfer into the provided buffer.
     * 
     * @return -2 when we encounter another boundary string, and -1 when we
     *     reach the end of the last part, meaning no more boundary strings are
     *     possible.  Otherwise, return the number of bytes we were able to
     *     fit into the passed-in buffer.
     */
    @Override
    public int read(byte[] abDestination, int iStartPos, int cbTotal) throws IOException {
        // The same stored error rule as in the single-byte read applies here.
        if (m_errLast != null) {
            // If we have already encountered an error, reprocess that error
            throw m_errLast;
        }

        int cbRead;
        if (!m_fMoreData) {
            // Just read from the underflow buffer to get the number of
            // remaining bytes, if any; then return those remaining bytes
            cbRead = cbTotal < (m_iBufferBound-m_iUnderflow)
                ? cbTotal : (m_iBufferBound-m_iUnderflow);
            if (cbRead == 0) {
                // Indicate that there's nothing left to read
                cbRead = -1;
            } else {
                System.arraycopy(m_abUnderflow, m_iUnderflow,
                    abDestination, iStartPos, cbRead);
                m_iUnderflow += cbRead;
            }
        } else if (m_iUnderflow == m_iNextBuffered) {
            // Fully "read" the boundary string, then look for another one.
            m_iUnderflow += m_boundary.length;
            findNextBoundary();
            m_fMIMEBoundaryFound = true;
            cbRead = -2;
        } else if ((m_iUnderflow+cbTotal) >= m_iNextBuffered && m_iNextBuffered < m_iBufferBound) {
            // If the total number of bytes requested will take us past the next
            // boundary string, then copy everything right up until the boundary
            // and end this read.
            cbRead = m_iNextBuffered - m_iUnderflow;
            System.arraycopy(m_abUnderflow, m_iUnderflow, abDestination, iStartPos, cbRead);
            m_iUnderflow = m_iNextBuffered;
        } else if ((m_iUnderflow + cbTotal + m_boundary.length) > m_iBufferBound) {
            // If we can't fit enough in the buffer both to satisfy the
            // request and to find the next boundary string if it exists,
            // resize the buffer, put new data in it, and try again.
            resizeUnderflowBuffer(cbTotal + m_boundary.length);
            findNextBoundary();
            cbRead = read(abDestination, iStartPos, cbTotal);
        } else if ((m_iUnderflow+cbTotal) > m_iLastStart) {
            // We've reached the max number of bytes we can read and still
            // be able to verify that absence of the next boundary string.
            // Refill the buffer and try again
            fillUnderflowBuffer();
            findNextBoundary();
            cbRead = read(abDestination, iStartPos, cbTotal);
        } else {
            System.arraycopy(m_abUnderflow, m_iUnderflow, abDestination, iStartPos, cbTotal);
            m_iUnderflow += cbTotal;
            cbRead = cbTotal;
        }
        return cbRead;
    }

    /**
     * Reads up to the next boundary or end of input and decodes the collected bytes; an empty part
     * yields the decoding of an empty array.
     */
    String readString(Decoder decoder) throws CompressionException {
        byte[] abResult;
        byte[] abBuffer = new byte[20000];
        ByteAccumulator accumulator = new ByteAccumulator();
        int cbRead;
        try {
            // Any negative result, -1 or -2, ends the part.
            while ((cbRead = read(abBuffer)) >= 0) {
                accumulator.append(abBuffer, 0, cbRead);
            }
            abResult = accumulator.toByteArray();
            return decoder.decode(abResult);
        } catch (IOException err) {
            throw new CompressionException(err);
        }
    }

    byte[] readAll() throws CompressionException {
        byte[] abBuffer = new byte[20000];
        ByteAccumulator accumulator = new ByteAccumulator();
        int cbRead;
        try {
            while ((cbRead = read(abBuffer)) >= 0) {
                accumulator.append(abBuffer, 0, cbRead);
            }
            return accumulator.toByteArray();
        } catch (IOException err) {
            throw new CompressionException(err);
        }
    }

    long getBytesConsumed() {
        // Bytes pulled from the wrapped stream minus those still buffered and unread.
        return m_cbRead - (m_iBufferBound - m_iUnderflow);
    }

    long getBytesFetched() {
        return m_cbRead;
    }

    /**
     * Discards the rest of the current part; returns true when a boundary ended it, false when
     * input ended.
     */
    boolean readUntilDelimiter() throws CompressionException {
        int cbRead;
        byte[] abBuffer = new byte[20000];

        try {
            while ((cbRead = read(abBuffer)) >= 0);
        } catch (IOException err) {
            throw new CompressionException(305, "Could not read file.");
        }

        return (cbRead == -2);
    }

    @Override
    public void close() throws IOException {
        m_part.close();
    }
} // class
