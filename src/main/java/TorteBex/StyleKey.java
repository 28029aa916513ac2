package TorteBex;

/**
 * Fields are compared by string value, so two keys with equal parts describe the same style.
 */
class StyleKey {

	public String foreground = "auto=;indexed=;rgb=;tint=;theme=";	// color key
	
	public String background = "auto=;indexed=;rgb=;tint=;theme=";	// color key
	
	public String kind = "none"; 									// the cell kind
	
	public String format = "";										// the cell format string.
	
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
		return foreground.equals( key.foreground ) 
		    && background.equals( key.background )
		    && kind.equals( key.kind )
        && format.equals( key.format );
	}
	
}
