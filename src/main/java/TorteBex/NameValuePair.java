package TorteBex;

/**
 * A name and its value, as lists of attributes hold them.
 */
public class NameValuePair extends NamedTextValue {
	public NameValuePair(String name, String value) {
		// Name and value are stored as given, null included.
		super(name, value);
	}
}
