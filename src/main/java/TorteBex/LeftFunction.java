/*
 * Implements the spreadsheet LEFT function, and through the shared static evaluateLeft with
 * fromLeft false, the right-hand variant; the count argument is optional and defaults to one
 * character.
 */
package TorteBex;

/**
 * LEFT(text[, count]): one or two arguments.
 */
class LeftFunction extends BaseFunction 
{

	@Override
	public boolean acceptsArgCount ( int count ) 
  {
		return count == 1 || count == 2;
	}

	@Override
	public Object evaluate ( Object[] args, boolean date1904 ) 
  {
		return evaluateLeft ( args, date1904, true );
	}

	@Override
	public int getMinArgs ()  
  {
    return 1;
  }

  @Override
  public int getMaxArgs ()  
  {
    return 2;
  }
  
  @Override
  public String getName () 
  {
  	return "LEFT"; //$NON-NLS-1$
  }
  
	static final Object evaluateLeft ( Object[]   args, 
                                     boolean    date1904, 
                                     boolean    fromLeft ) 
  {
		Object arg0 = args[ 0 ];
    if ( arg0 instanceof ErrorValue )  return arg0;
		String str = ValueConverter.toText ( arg0 );
		// An empty text returns at once, before the count is checked, so even a negative count
		// gives an empty result.
		if ( str.length() <= 0 )  return str;
		
    int start = 0;
		int len = 1;
		
		if ( args.length > 1 ) 
    {
			int[] lens = new int[]{ 0 };
			if ( !ValueConverter.toInteger ( args[ 1 ], lens, date1904 ) )  
			  return ErrorValue.VALUE; 
			len = lens[ 0 ];
		}

		// Counts past the text length are clamped: "hello" with 3 gives "hel" from the left and
		// "llo" from the right, and 9 gives "hello".
		if ( len < 0 )  return ErrorValue.VALUE;
		if ( fromLeft )
			return str.substring ( start, Math.min ( str.length(), start + len ) );
		
		int slen = str.length ();
		return str.substring ( Math.max ( 0, slen - len ), slen );
	}
	

}
