package TorteBex;

/**
 * A fill of the styles part. Fields are compared by string value, so two fills with equal parts are the same.
 */
class Fill {

	public String fgColor = CellFormat.NO_COLOR;	// color key
	
	public String bgColor = CellFormat.NO_COLOR;	// color key
	
	public String patternType = "none";
	
	/**
	 * When this is not empty, FillTable writes it as the whole fill and ignores the pattern
	 * fields.
	 */
	public String gradientFill = "";
	
	/**
	 * Gets whether two fills are the same.
	 * 
	 * @param key the fill to compare with
	 * 
	 * @return true if all parts of both fills are equal
	 */
	public boolean sameAs( Fill key ) {
		// A null key never matches.
		if ( key == null )  return false;	
		// This fill's fields must not be null, because equals is called on them; null fields in
		// key just fail to match.
		return fgColor.equals( key.fgColor ) 
		    && bgColor.equals( key.bgColor )
		    && patternType.equals( key.patternType )
        && gradientFill.equals( key.gradientFill );
	}
	
}
