/*
 * Mutable holder for one key and its value, with public fields.
 */
package TorteBex;

class NamePair 
{
	
	public String key;
	
	public String value;

}
