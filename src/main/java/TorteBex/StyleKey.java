package TorteBex;

/**
 * Fields are compared by string value, so two keys with equal parts describe the same style.
 */
class StyleKey {

	public String fgColor = "auto=;indexed=;rgb=;tint=;theme=";	// color key
	
	public String bgColor = "auto=;indexed=;rgb=;tint=;theme=";	// color key
	
	public String patternType = "none"; 									// the cell kind
	
	public String gradientFill = "";										// the cell format string.
	
	/**
	 * Gets whether two style keys are the same.
	 * 
	 * @param key the style key to compare with
	 * 
	 * @return true if all parts of both keys are equal
	 */
	public boolean sameAs( StyleKey key ) {
		// A null key never matches.
		if ( key == null )  return false;	
		return fgColor.equals( key.fgColor ) 
		    && bgColor.equals( key.bgColor )
		    && patternType.equals( key.patternType )
        && gradientFill.equals( key.gradientFill );
	}
	
}
