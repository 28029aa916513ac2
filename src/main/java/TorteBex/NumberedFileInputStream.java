/*
 * Reads either a single file or a numbered series of files as one continuous stream; the series
 * applies when the path holds a run of '?' characters after its first position. Each open replaces
 * the run with the zero-padded index and then increments it, so "log??.txt" reads log00.txt, then
 * log01.txt, and so on. read and available move to the next file when the current one reports
 * nothing available. The series ends quietly at the first later file that cannot be opened, while
 * a missing first file throws.
 */
package TorteBex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class NumberedFileInputStream extends InputStream
{
	/**
	 * Keeps the unexpanded pattern; open expands a local copy of it each time.
	 */
	private String path = "";
	
	private InputStream stream;
	
	private boolean rollover = false;
	
	private int index = 0;
	
	public NumberedFileInputStream( String path ) throws WriteException
	{
		this.path = path;
		open( path );
	}

	private void open( String path ) throws WriteException
	{
		try
		{
			if ( stream != null )
			{
				stream.close();
			}
		} 
		catch ( IOException ex )
		{
			throw new WriteException( 304, "Error closing file \"" + path + "\"." );
		}
		
		// A '?' at position 0 does not start rollover, because indexOf must be greater than zero;
		// only the first consecutive run of '?' is replaced.
		if ( path.indexOf( "?" ) > 0 )
		{
			this.rollover = true;
			int pos = path.indexOf( "?" );
			int count = 0;
			for ( int i = pos; i < path.length(); i++ )
			{
				if ( path.charAt( i ) == '?' )
				{
					count++;
				}
				else
				{
					break;
				}
			}
			
			String number = this.index + "";
			// Pads to the run length but never truncates: index 100 with "??" gives "100".
			while( count > number.length() )
			{
				number = "0" + number;
			}
			
			path = path.substring( 0, pos ) + number + path.substring( pos + count );
			index++;
		}
		
		File file = new File( path );
		boolean fileExists = file.exists();
		
		// Only the first file must exist: index is 1 right after the first numbered expansion and
		// 0 for a plain path.
		if ( index <= ( rollover ? 1 : 0 ) && ! fileExists )
		{
			throw new WriteException( 4, "File \"" + path + "\" does not exist." );
		}
		
		try
		{
			stream = new BufferedInputStream( new FileInputStream( path ) );
		}
		catch ( IOException ex )
		{
			// A later file that fails to open ends the series. The stream becomes null so read
			// returns -1, rollover stops, and index is rolled back so getIndex counts only the
			// files actually opened.
			if ( index > 0 )
			{
				stream = null;
				rollover = false;
				index--;
			}
			else
			{
				throw new WriteException( 4, "Cannot open file \"" + path + "\" for reading." );
			}
		}
	}

	@Override
	public int read() throws IOException
	{
		if ( this.rollover && this.available() == 0 )
		{
			open( this.path );
		}
		
		return stream == null ? -1 : stream.read();
	}
	
	@Override
	public int read( byte[] b ) throws IOException 
	{
		return read( b, 0, b.length );
	}

	@Override
	public int read( byte[] b, int off, int len ) throws IOException 
	{
		 // Validate arguments
       if ( b == null )
       {
           throw new NullPointerException();
       } 
       else if ( off < 0 || off > b.length || len < 0 ||
                 off + len > b.length || off + len < 0 ) 
       {
           throw new IndexOutOfBoundsException();
       } 
       else if ( len == 0 ) 
       {
           return 0;
       }
       
       // Bytes are fetched one at a time through read(), so the switch to the next file also
       // happens in the middle of a single buffer fill.
       int c = read();
       if ( c == -1 ) 
       {
           return -1;
       }
       if ( b != null ) 
       {
           b[ off ] = (byte) c;
       }
       int i = 1;
       try 
       {
           for ( ; i < len ; i++ ) 
           {
               c = read();
               if ( c == -1 ) 
               {
                   break;
               }
               if ( b != null ) 
               {
                   b[ off + i ] = (byte) c;
               }
           }
       } 
       catch ( IOException ee ) { }
       
       // An IOException after the first byte is swallowed, and the count of bytes read so far is
       // returned.
       return i;
	}
	
	@Override
	public long skip( long n ) throws IOException 
	{
		// skip, mark, reset and markSupported act only on the file that is open at the time.
		return stream.skip( n );
	}
	
	@Override
	public int available() throws IOException 
	{
		if ( this.rollover && stream.available() == 0 )
		{
			open( this.path );
		}
		
		return stream == null ? 0 : stream.available();
	}

	@Override
	public void close() throws IOException 
	{
		if ( stream != null )
		{
			stream.close();
		}
	}
	
	
	@Override
	public void mark( int readlimit ) 
	{
		stream.mark( readlimit );
	}

	
	@Override
	public void reset() throws IOException 
	{
		stream.reset();
	}

	@Override
	public boolean markSupported() 
	{
		return stream.markSupported();
	}
	
	public int getIndex()
	{
		return index;
	}
}
