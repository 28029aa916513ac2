package TorteBex;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Atom entry writer.
 */
class AtomEntryWriter extends FeedItemWriter
{

	// These elements may occur multiple times.
	public AtomEntryWriter()
  {
		// Only these elements may occur several times. appendElements writes each occurrence.
		repeatedElements.add( "atom:category" );
		repeatedElements.add( "atom:link" );
	}

	@Override
	protected String getElementName()
  {
		return "entry";
	}

	@Override
	protected String getNamespacePrefix()
  {
		return "atom";
	}

	@Override
	protected void writeBody( OutputStreamWriter writer ) 
    throws EncodingException, IOException
  {
		ValueItem ci = getItem().getColumns();
		String val = ci.getValue( "atom:content" );
		String title = ci.getValue( "atom:title" );
		// The content falls back to rss:description, then to the record text. The title falls back
		// to rss:title, then to "Untitled Item".
		if ( val == null || val.equals( "" ) )
			val = ci.getValue( "rss:description" );
		
		if ( val == null || val.equals( "" ) )
			val = this.record.toString();
		if ( title == null || title.equals( "" ) )
			title = ci.getValue( "rss:title" );
		if ( title == null || title.equals( "" ) )
			title = "Untitled Item";

		StringBuffer sb = new StringBuffer();
		appendTextElement( sb, "title", title );
		appendTextElement( sb, "content", val );
		// Must support multiple replicates of this.
		appendElements( ci, sb, "atom:category", new String[] { "label", "scheme", "term" } );
		appendElements( ci, sb, "atom:link", new String[] { "href", "rel", "type", "title" } );
		writer.write( sb.toString() );
	}
	
	private void appendElements( ValueItem ci, StringBuffer sb, 
                               String name, String[] attrs ) 
    throws EncodingException
  {
		// When there are several occurrences, columns are named "name#1".."name#n". A single
		// occurrence uses the plain column name. An occurrence may be given by its attributes
		// alone; with no columns at all the element is left out.
		int occur = ci.getCount( name );
		for ( int i = 0; i < attrs.length; i++ )
			occur = Math.max( occur, ci.getCount( name + "@" + attrs[ i ] ) );
		if ( occur > 1 )
    {
			for ( int i = 1; i <= occur; i++ )
				appendElement( ci, sb, name, attrs, i );
		}
    else if ( occur == 1 )
    {
			appendElement( ci, sb, name, attrs, 0 );
		}
	}
	
	private void appendElement( ValueItem ci, StringBuffer sb, 
                              String name, String[] attrs, int occurrence ) 
    throws EncodingException
  {
		// The prefix is cut off by length, e.g. "atom:link" becomes "link". This relies on a
		// five-character "atom:" prefix.
		String tag = name.substring( 5 );
		String val;
		if ( occurrence > 0 )
			val = ci.getValue( name + "#" + occurrence );
		else 
			val = ci.getValue( name );

		sb.append( "<" + tag );
		for ( int i = 0; i < attrs.length; i++ )
    {
			String av;
			if ( occurrence > 0 )
				av = ci.getValue( name + "@" + attrs[ i ] + "#" + occurrence );
			else 
				av = ci.getValue( name + "@" + attrs[ i ] );

			// Empty or missing attribute values are left out.
			if ( av != null && !av.equals( "" ) )
				sb.append( " " + attrs[ i ] + "=\"" + escapeXml( av ) + "\" " );
		}
		sb.append( ">" );
		if ( val != null )
			sb.append( escapeXml( val ) );
		sb.append( "</" + tag + ">" );
	}

}
