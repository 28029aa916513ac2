/*
 * Output sink that copies every write to an optional stream and an optional byte listener, sending
 * any pending buffered bytes ahead of new data.
 */
package TorteBex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class TeeSink implements OutputSink {
	Vector tags = new Vector();
	Vector labels = new Vector();
	long bytesWritten = 0L;
	private OutputStream sink;
	private ByteListener listener;
	byte[] buffer = new byte[1000];
	int bufferLength = 0;
	
	private boolean closeWhenDone = false;
	public void setCloseWhenDone(boolean newVal){closeWhenDone = newVal;}
	
	public TeeSink(OutputStream sink, ByteListener listener) {
		this.sink = sink;
		this.listener = listener;
	}
	
	public void write(byte[] b, int off, int len)
			throws IOException
	{
		// Pending bytes go out first, so both targets receive them in order before the new slice.
		if(this.bufferLength != 0){
			if(sink != null){
				sink.write(buffer, 0, bufferLength);
			}
			if(listener != null){
				listener.onBytes(buffer, 0, bufferLength);
			}
			
			this.bufferLength = 0;
		}

		if(len != 0){
			if(sink != null){
				sink.write(b, off, len);
			}
			if(listener != null){
				listener.onBytes(b, off, len);
			}
		}
	}

	public void flush()
			throws IOException
	{
		// A zero-length write only drains the buffer.
		write(null, 0,0);
		if(sink != null){
			sink.flush();
		}
	}

	public void close()
			throws IOException
	{
		write(null, 0,0);
		// The wrapped stream is closed only when setCloseWhenDone(true) was called.
		if(sink != null && closeWhenDone){
			sink.close();
		}
	}

}
